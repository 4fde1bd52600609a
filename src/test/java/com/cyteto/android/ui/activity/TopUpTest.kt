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
import java.util.concurrent.*

@RunWith(RobolectricTestRunner::class)
class TopUpTest {
    private val server = ApiServer.start(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.base_url)).port)
    private lateinit var topUp: TopUp

    @After
    fun stopServer() = server.stop(0)

    // The reply on path comes from handler once the returned gate opens.
    private fun answer(path: String, handler: HttpHandler) = CountDownLatch(1).also { gate ->
        server.removeContext(path)
        server.createContext(path) { gate.await(9, TimeUnit.SECONDS); handler.handle(it) }
    }

    private fun idle() = shadowOf(getMainLooper()).idle()

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 9000
        while (!condition()) {
            assertTrue(System.currentTimeMillis() < end)
            Thread.sleep(9)
            idle()
        }
    }

    private fun launch(intent: Intent? = null, methods: Int = 3) {
        topUp = Robolectric.buildActivity(TopUp::class.java, intent).setup().get()
        waitFor { rows(R.id.recycler_metode_pembayaran).size == methods }
    }

    private fun <V : View> view(id: Int) = topUp.findViewById<V>(id)

    private fun rows(id: Int) = view<RecyclerView>(id).run { (0 until childCount).map { getChildAt(it) as CompoundButton } }

    private fun checked(id: Int) = rows(id).joinToString("") { if (it.isChecked) "1" else "0" }

    private fun type(amount: String) = view<EditText>(R.id.edt_amount).run { setText(amount); idle(); text.toString() }

    private fun tap(view: View) = view.performClick().also { idle() }

    private fun pick(method: Int, amount: String) = tap(rows(R.id.recycler_metode_pembayaran)[method]).also { type(amount) }

    private fun isiSaldo() = tap(view(R.id.btn_isi_saldo))

    private fun started() = shadowOf(topUp).nextStartedActivity

    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun ok() = tap(dialog().getButton(BUTTON_POSITIVE))

    private fun pinField() = dialog().findViewById<EditText>(android.R.id.edit)!!

    private fun enterPin(pin: String) = pinField().setText(pin).also { ok() }

    private fun assertRestartedByOk() {
        Prefs.prefs.edit().putInt("user", 1).commit()
        waitFor { dialog().findViewById<TextView>(android.R.id.message)?.text == "Sesi habis" }
        ok()
        val intent = started()
        assertEquals(SplashScreen::class.java.name, intent.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.flags)
        assertTrue(Prefs.prefs.all.isEmpty())
    }

    @Test
    fun startShowsLoadingThenMethods() {
        val gate = answer("/metode-pembayaran", ApiServer::metode)
        launch(shadowOf(Robolectric.buildActivity(SplashScreen::class.java).setup().get()).nextStartedActivity, 0)
        assertEquals(View.VISIBLE, view<View>(R.id.progress).visibility)
        assertTrue(WindowInsetsControllerCompat(topUp.window, topUp.window.decorView).isAppearanceLightStatusBars)
        assertEquals("Rp 2.500.000", rows(R.id.recycler_nominal_instan)[5].text)
        gate.countDown()
        waitFor { rows(R.id.recycler_metode_pembayaran).size == 3 }
        assertEquals(View.GONE, view<View>(R.id.progress).visibility)
    }

    @Test
    fun methodsErrorRestartsApp() {
        answer("/metode-pembayaran") { ApiServer.error(it, 101, "Sesi habis") }.countDown()
        launch(methods = 0)
        assertRestartedByOk()
    }

    @Test
    fun typingAmountFormatsAndSyncsChips() {
        launch()
        assertEquals("Rp 250.000", type("250000"))
        assertEquals("001000", checked(R.id.recycler_nominal_instan))
        type("20000")
        assertEquals("Minimal Rp 50.000", view<TextInputLayout>(R.id.til_nominal).error)
        type("300000")
        assertEquals("000000", checked(R.id.recycler_nominal_instan))
        type("100000")
        type("")
        assertEquals("000000", checked(R.id.recycler_nominal_instan))
    }

    @Test
    fun tappingChipTakesItsAmount() {
        launch()
        tap(rows(R.id.recycler_nominal_instan)[4])
        assertEquals("Rp 1.000.000", view<EditText>(R.id.edt_amount).text.toString())
        assertEquals("000010", checked(R.id.recycler_nominal_instan))
    }

    @Test
    fun pickingMethodSelectsOneAndEnablesIsiSaldo() {
        launch()
        pick(0, "100000")
        pick(1, "100000")
        assertEquals("010", checked(R.id.recycler_metode_pembayaran))
        assertTrue(view<View>(R.id.btn_isi_saldo).isEnabled)
    }

    @Test
    fun methodWithSubItemsOpensChooser() {
        launch()
        pick(2, "20000")
        isiSaldo()
        assertNull(started())
        type("50000")
        isiSaldo()
        val intent = started()
        assertEquals(VirtualAccountChooserActivity::class.java.name, intent.component!!.className)
        assertEquals(2, intent.getParcelableArrayListExtra<android.os.Parcelable>("extra_data")!!.size)
        assertEquals(50000f, intent.getFloatExtra("extra_nominal", 0f))
    }

    @Test
    fun directMethodPostsTicketAfterConfirmAndPin() {
        launch()
        for ((method, screen) in listOf(0 to DetailTiket::class.java, 1 to DetailAlfamartTiketActivity::class.java)) {
            val gate = answer("/tiket", ApiServer::tiket)
            pick(method, "250000")
            isiSaldo()
            assertEquals("Apakah Anda yakin akan melakukan topup sejumlah Rp 250.000?", dialog().findViewById<TextView>(android.R.id.message)!!.text)
            ok()
            enterPin("123456")
            assertEquals(View.VISIBLE, view<View>(R.id.progress).visibility)
            gate.countDown()
            waitFor { shadowOf(topUp).peekNextStartedActivity() != null }
            val intent = started()
            assertEquals(screen.name, intent.component!!.className)
            assertEquals(250000f, intent.getSerializableExtra("amount"))
            assertTrue(intent.hasExtra(if (method == 0) "instruksi" else "data"))
        }
    }

    @Test
    fun ticketErrorsAskPinAgainOrRestart() {
        launch()
        pick(0, "250000")
        isiSaldo()
        ok()
        enterPin("")
        assertEquals("PIN Anda salah!", pinField().error)
        enterPin("000000")
        waitFor { pinField().error == "PIN yang Anda masukkan salah" }
        enterPin("123456")
        waitFor { shadowOf(topUp).peekNextStartedActivity() != null }
        assertEquals(DetailTiket::class.java.name, started().component!!.className)

        answer("/tiket") { ApiServer.error(it, 102, "Sesi habis") }.countDown()
        isiSaldo()
        ok()
        enterPin("123456")
        assertRestartedByOk()
    }

    @Test
    fun riwayatOpensDaftarTiket() {
        launch()
        tap(view(R.id.btn_riwayat))
        assertEquals(DaftarTiket::class.java.name, started().component!!.className)
    }

    @Test
    fun backArrowClosesScreen() {
        launch()
        shadowOf(topUp).clickMenuItem(android.R.id.home)
        assertTrue(topUp.isFinishing)
    }
}
