package com.cyteto.android.ui.activity

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.WindowInsetsControllerCompat
import androidx.recyclerview.widget.RecyclerView
import com.cyteto.android.R
import com.cyteto.android.helper.Prefs
import com.cyteto.android.model.tiket.Tiket
import com.google.android.material.chip.Chip
import com.google.android.material.textfield.TextInputLayout
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.ApiServer
import java.util.concurrent.CountDownLatch

@RunWith(RobolectricTestRunner::class)
class TopUpTest {

    private lateinit var server: HttpServer

    @Before
    fun startServer() {
        server = ApiServer.start(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.base_url)).port)
    }

    @After
    fun stopServer() = server.stop(0)

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun launch(intent: Intent? = null): TopUp {
        val topUp = Robolectric.buildActivity(TopUp::class.java, intent).setup().get()
        waitFor { rows(topUp, R.id.recycler_metode_pembayaran).isNotEmpty() }
        return topUp
    }

    private fun rows(topUp: TopUp, id: Int): List<View> {
        val recycler = topUp.findViewById<RecyclerView>(id)
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        recycler.layout(0, 0, 1080, recycler.measuredHeight)
        return (0 until (recycler.adapter?.itemCount ?: 0)).map { recycler.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    private fun chips(topUp: TopUp) = rows(topUp, R.id.recycler_nominal_instan).map { it as Chip }

    private fun type(topUp: TopUp, text: String) {
        topUp.findViewById<EditText>(R.id.edt_amount).setText(text)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun click(button: Int) {
        dialog().getButton(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun enterPin(pin: String) {
        dialog().findViewById<EditText>(android.R.id.edit)!!.setText(pin)
        click(DialogInterface.BUTTON_POSITIVE)
    }

    @Test
    fun start() {
        val gate = CountDownLatch(1)
        server.removeContext("/metode-pembayaran")
        server.createContext("/metode-pembayaran") { gate.await(); ApiServer.metode(it) }
        val splash = Robolectric.buildActivity(SplashScreen::class.java).setup().get()
        assertTrue(splash.isFinishing)
        val topUp = Robolectric.buildActivity(TopUp::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        val progress = topUp.findViewById<View>(R.id.progress)

        assertEquals(View.VISIBLE, progress.visibility)
        assertEquals("Riwayat", topUp.findViewById<Button>(R.id.btn_riwayat).text)
        assertTrue(WindowInsetsControllerCompat(topUp.window, topUp.window.decorView).isAppearanceLightStatusBars)
        assertEquals(listOf("Rp 50.000", "Rp 100.000", "Rp 250.000", "Rp 500.000", "Rp 1.000.000", "Rp 2.500.000"), chips(topUp).map { it.text })
        gate.countDown()
        waitFor { rows(topUp, R.id.recycler_metode_pembayaran).isNotEmpty() }
        assertEquals(View.GONE, progress.visibility)
        assertEquals(listOf("Transfer Bank", "Alfamart", "Virtual Account"), rows(topUp, R.id.recycler_metode_pembayaran).map { (it as TextView).text })
    }
}
