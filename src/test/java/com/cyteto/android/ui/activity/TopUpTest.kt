package com.cyteto.android.ui.activity

import android.os.Looper.getMainLooper
import android.view.View
import android.widget.*
import androidx.appcompat.app.AlertDialog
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
    private val server = ApiServer.start(java.net.URL(RuntimeEnvironment.getApplication().getString(R.string.base_url)).port)
    private val topUp by lazy { Robolectric.buildActivity(TopUp::class.java).setup().get() }

    @After
    fun stopServer() = server.stop(0)

    private fun idle() = shadowOf(getMainLooper()).idle()

    private fun waitFor(condition: () -> Boolean) = repeat(500) { if (!condition()) Thread.sleep(9).also { idle() } }

    private fun rows(id: Int) = topUp.findViewById<RecyclerView>(id).run { (0 until childCount).map { getChildAt(it) as CompoundButton } }

    private fun tap(view: View) = view.performClick().also { idle() }

    private fun amount(typed: String? = null) = topUp.findViewById<EditText>(R.id.edt_amount).run { typed?.let(::setText); idle(); text.toString() }

    private fun isiSaldo(method: Int, amount: String) {
        waitFor { rows(R.id.recycler_metode_pembayaran).size == 3 }
        tap(rows(R.id.recycler_metode_pembayaran)[method])
        amount(amount)
        tap(topUp.findViewById(R.id.btn_isi_saldo))
    }

    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog?

    private fun pinField() = dialog()!!.findViewById<EditText>(android.R.id.edit)!!

    private fun ok(pin: String? = null) {
        pin?.let(pinField()::setText)
        tap(dialog()!!.getButton(AlertDialog.BUTTON_POSITIVE))
    }

    private fun started() = shadowOf(topUp).nextStartedActivity?.component?.className

    // The reply on path comes from handler once the returned gate opens.
    private fun answer(path: String, handler: HttpHandler) = CountDownLatch(1).also { gate ->
        server.removeContext(path)
        server.createContext(path) { gate.await(); handler.handle(it) }
    }

    private fun errorOn(path: String, code: Int) {
        answer(path) { ApiServer.reply(it, ApiServer.error(code, "Sesi habis")) }.countDown()
        Prefs.prefs.edit().putInt("user", 1).commit()
    }

    private fun assertRestartedByOk() {
        waitFor { dialog()?.findViewById<TextView>(android.R.id.message)?.text == "Sesi habis" }
        ok()
        assertEquals(SplashScreen::class.java.name, started())
        assertTrue(Prefs.prefs.all.isEmpty())
    }

    @Test
    fun startOpensTopUpAndLoadsMethods() {
        val gate = answer("/metode-pembayaran", ApiServer::metode)
        val splash = Robolectric.buildActivity(SplashScreen::class.java).setup().get()
        assertEquals(TopUp::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertEquals("Rp 2.500.000", rows(R.id.recycler_nominal_instan)[5].text)
        assertEquals(View.VISIBLE, topUp.findViewById<View>(R.id.progress).visibility)
        gate.countDown()
        waitFor { rows(R.id.recycler_metode_pembayaran).size == 3 }
        assertEquals(View.GONE, topUp.findViewById<View>(R.id.progress).visibility)
    }

    @Test
    fun methodsErrorRestartsApp() {
        errorOn("/metode-pembayaran", 101)
        assertFalse(topUp.isFinishing)
        assertRestartedByOk()
    }

    @Test
    fun typingAmountFormatsAndSyncsChips() {
        assertEquals("Rp 250.000", amount("250000"))
        assertTrue(rows(R.id.recycler_nominal_instan)[2].isChecked)
        amount("20000")
        assertEquals("Minimal Rp 50.000", topUp.findViewById<TextInputLayout>(R.id.til_nominal).error)
    }

    @Test
    fun tappingChipTakesItsAmount() {
        tap(rows(R.id.recycler_nominal_instan)[4])
        assertEquals("Rp 1.000.000", amount())
    }

    @Test
    fun pickingMethodSelectsOneAndEnablesIsiSaldo() {
        isiSaldo(0, "")
        isiSaldo(1, "100000")
        assertEquals(listOf(false, true, false), rows(R.id.recycler_metode_pembayaran).map { it.isChecked })
        assertTrue(topUp.findViewById<View>(R.id.btn_isi_saldo).isEnabled)
    }

    @Test
    fun methodWithSubItemsOpensChooser() {
        isiSaldo(2, "20000")
        assertNull(started())
        isiSaldo(2, "50000")
        assertEquals(VirtualAccountChooserActivity::class.java.name, started())
    }

    @Test
    fun directMethodPostsTicket() {
        for ((method, screen) in listOf(0 to DetailTiket::class.java, 1 to DetailAlfamartTiketActivity::class.java)) {
            val gate = answer("/tiket", ApiServer::tiket)
            isiSaldo(method, "250000")
            ok()
            ok("123456")
            assertEquals(View.VISIBLE, topUp.findViewById<View>(R.id.progress).visibility)
            gate.countDown()
            waitFor { shadowOf(topUp).peekNextStartedActivity() != null }
            assertEquals(screen.name, started())
        }
    }

    @Test
    fun ticketErrorsAskPinAgainOrRestart() {
        isiSaldo(0, "250000")
        ok()
        ok("")
        assertEquals("PIN Anda salah!", pinField().error)
        ok("000000")
        waitFor { pinField().error == "PIN yang Anda masukkan salah" }
        errorOn("/tiket", 102)
        ok("123456")
        assertRestartedByOk()
    }

    @Test
    fun riwayatOpensDaftarTiket() {
        tap(topUp.findViewById(R.id.btn_riwayat))
        assertEquals(DaftarTiket::class.java.name, started())
    }

    @Test
    fun backArrowClosesScreen() {
        shadowOf(topUp).clickMenuItem(android.R.id.home)
        assertTrue(topUp.isFinishing)
    }
}
