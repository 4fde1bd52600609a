package com.cyteto.android.ui.activity

import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.net.Uri
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.*
import androidx.appcompat.app.AlertDialog
import androidx.core.view.WindowInsetsControllerCompat
import androidx.recyclerview.widget.RecyclerView
import com.cyteto.android.R
import com.cyteto.android.helper.Prefs
import com.google.android.material.textfield.TextInputLayout
import com.sun.net.httpserver.HttpHandler
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.ApiServer
import java.util.concurrent.CountDownLatch

@RunWith(RobolectricTestRunner::class)
class TopUpTest {
    private val server = ApiServer.start(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.base_url)).port)

    @After
    fun stopServer() = server.stop(0)

    // The test's own reply on path, held until the returned gate opens.
    private fun answer(path: String, handler: HttpHandler) = CountDownLatch(1).also { gate ->
        server.removeContext(path)
        server.createContext(path) { gate.await(); handler.handle(it) }
    }

    private fun error(path: String, code: Int) = answer(path) {
        ApiServer.reply(it, mapOf("status" to "error", "errorCode" to code, "description" to "Sesi habis"))
    }.countDown()

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue(System.currentTimeMillis() < end)
            shadowOf(getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    private fun open(intent: Intent? = null) = Robolectric.buildActivity(TopUp::class.java, intent).setup().get()

    private fun launch() = open().also { waitFor { it.methods().isNotEmpty() } }

    private fun TopUp.rows(id: Int) = findViewById<RecyclerView>(id).let { list -> (0 until list.childCount).map { list.getChildAt(it) } }

    private fun TopUp.methods() = rows(R.id.recycler_metode_pembayaran)

    private fun TopUp.chips() = rows(R.id.recycler_nominal_instan).map { (it as Checkable).isChecked }

    private fun TopUp.type(amount: String) = tap(findViewById<EditText>(R.id.edt_amount).apply { setText(amount) }, false)

    private fun TopUp.amount() = findViewById<EditText>(R.id.edt_amount).text.toString()

    private fun TopUp.isiSaldo() = tap(findViewById(R.id.btn_isi_saldo))

    private fun TopUp.started() = shadowOf(this).nextStartedActivity

    private fun tap(view: View, click: Boolean = true) {
        if (click) view.performClick()
        shadowOf(getMainLooper()).idle()
    }

    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun message() = dialog().findViewById<TextView>(android.R.id.message)?.text

    private fun pinError() = dialog().findViewById<EditText>(android.R.id.edit)?.error

    private fun ok() = tap(dialog().getButton(BUTTON_POSITIVE))

    private fun enterPin(pin: String) {
        dialog().findViewById<EditText>(android.R.id.edit)!!.setText(pin)
        ok()
    }

    private fun TopUp.assertRestarted() {
        val intent = started()
        assertEquals(SplashScreen::class.java.name, intent.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.flags)
        assertTrue(Prefs.prefs.all.isEmpty())
    }

    @Test
    fun startShowsLoadingThenMethods() {
        val gate = answer("/metode-pembayaran", ApiServer::metode)
        val splash = Robolectric.buildActivity(SplashScreen::class.java).setup().get()
        val topUp = open(shadowOf(splash).nextStartedActivity)
        val progress = topUp.findViewById<View>(R.id.progress)
        assertTrue(splash.isFinishing)
        assertEquals(View.VISIBLE, progress.visibility)
        assertTrue(WindowInsetsControllerCompat(topUp.window, topUp.window.decorView).isAppearanceLightStatusBars)
        assertEquals("Rp 2.500.000", (topUp.rows(R.id.recycler_nominal_instan)[5] as TextView).text)

        gate.countDown()
        waitFor { progress.visibility == View.GONE }
        assertEquals(listOf("Transfer Bank", "Alfamart", "Virtual Account"), topUp.methods().map { (it as TextView).text })
    }

    @Test
    fun methodsErrorRestartsApp() {
        error("/metode-pembayaran", 101)
        Prefs.prefs.edit().putInt("user", 1).commit()
        val topUp = open()
        waitFor { message() == "Sesi habis" }
        ok()
        topUp.assertRestarted()
    }

    @Test
    fun typingAmountFormatsAndSyncsChips() {
        val topUp = launch()
        topUp.type("250000")
        assertEquals("Rp 250.000", topUp.amount())
        assertEquals(listOf(false, false, true, false, false, false), topUp.chips())
        topUp.type("20000")
        assertEquals("Minimal Rp 50.000", topUp.findViewById<TextInputLayout>(R.id.til_nominal).error)
        topUp.type("300000")
        assertFalse(true in topUp.chips())
        topUp.type("100000")
        topUp.type("")
        assertFalse(true in topUp.chips())
    }

    @Test
    fun tappingChipTakesItsAmount() {
        val topUp = launch()
        tap(topUp.rows(R.id.recycler_nominal_instan)[4])
        assertEquals("Rp 1.000.000", topUp.amount())
        assertEquals(listOf(false, false, false, false, true, false), topUp.chips())
    }

    @Test
    fun pickingMethodSelectsOneAndEnablesIsiSaldo() {
        val topUp = launch()
        topUp.type("100000")
        tap(topUp.methods()[0])
        tap(topUp.methods()[1])
        assertEquals(listOf(false, true, false), topUp.methods().map { (it as Checkable).isChecked })
        assertTrue(topUp.findViewById<Button>(R.id.btn_isi_saldo).isEnabled)
    }

    @Test
    fun methodWithSubItemsOpensChooser() {
        val topUp = launch()
        tap(topUp.methods()[2])
        topUp.type("20000")
        topUp.isiSaldo()
        assertNull(topUp.started())
        topUp.type("50000")
        topUp.isiSaldo()
        val intent = topUp.started()
        assertEquals(VirtualAccountChooserActivity::class.java.name, intent.component!!.className)
        assertEquals(2, intent.getParcelableArrayListExtra<android.os.Parcelable>("extra_data")!!.size)
        assertEquals(50000f, intent.getFloatExtra("extra_nominal", 0f))
    }

    @Test
    fun directMethodPostsTicket() {
        val topUp = launch()
        topUp.type("250000")
        for ((row, screen) in listOf(0 to DetailTiket::class.java, 1 to DetailAlfamartTiketActivity::class.java)) {
            val gate = answer("/tiket", ApiServer::tiket)
            tap(topUp.methods()[row])
            topUp.isiSaldo()
            assertEquals("Apakah Anda yakin akan melakukan topup sejumlah Rp 250.000?", message())
            ok()
            enterPin("123456")
            assertEquals(View.VISIBLE, topUp.findViewById<View>(R.id.progress).visibility)
            gate.countDown()
            waitFor { shadowOf(topUp).peekNextStartedActivity() != null }
            val intent = topUp.started()
            assertEquals(screen.name, intent.component!!.className)
            assertEquals(250000f, intent.getSerializableExtra("amount"))
            assertTrue(intent.hasExtra(if (row == 0) "instruksi" else "data"))
        }
    }

    @Test
    fun ticketErrorsAskPinAgainOrRestart() {
        val topUp = launch()
        tap(topUp.methods()[0])
        topUp.type("250000")
        topUp.isiSaldo()
        ok()
        enterPin("")
        assertEquals("PIN Anda salah!", pinError())
        enterPin("000000")
        waitFor { pinError() == "PIN yang Anda masukkan salah" }
        enterPin("123456")
        waitFor { shadowOf(topUp).peekNextStartedActivity() != null }

        error("/tiket", 102)
        topUp.started()
        topUp.isiSaldo()
        ok()
        enterPin("123456")
        waitFor { message() == "Sesi habis" }
        ok()
        topUp.assertRestarted()
    }

    @Test
    fun riwayatOpensDaftarTiket() {
        val topUp = launch()
        tap(topUp.findViewById(R.id.btn_riwayat))
        assertEquals(DaftarTiket::class.java.name, topUp.started().component!!.className)
    }

    @Test
    fun backArrowClosesScreen() {
        val topUp = launch()
        shadowOf(topUp).clickMenuItem(android.R.id.home)
        assertTrue(topUp.isFinishing)
    }
}
