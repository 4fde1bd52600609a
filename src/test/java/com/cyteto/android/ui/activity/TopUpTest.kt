package com.cyteto.android.ui.activity

import android.net.Uri
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.*
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.cyteto.android.R
import com.cyteto.android.helper.Prefs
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
    private lateinit var topUp: TopUp

    @After
    fun stopServer() = server.stop(0)

    // The reply on path comes from handler once the returned gate opens.
    private fun answer(path: String, handler: HttpHandler) = CountDownLatch(1).also { gate ->
        server.removeContext(path)
        server.createContext(path) { gate.await(); handler.handle(it) }
    }

    private fun error(path: String, code: Int) = answer(path) { ApiServer.reply(it, ApiServer.error(code, "Sesi habis")) }.countDown()

    private fun idle() = shadowOf(getMainLooper()).idle()

    private fun waitFor(condition: () -> Boolean) {
        repeat(500) { if (!condition()) Thread.sleep(9).also { idle() } }
        assertTrue(condition())
    }

    private fun launch() {
        topUp = Robolectric.buildActivity(TopUp::class.java).setup().get()
    }

    private fun <V : View> view(id: Int): V = topUp.findViewById(id)

    private fun rows(id: Int) = view<RecyclerView>(id).run { (0 until childCount).map { getChildAt(it) as CompoundButton } }

    private fun tap(view: View) = view.performClick().also { idle() }

    private fun type(amount: String) = view<EditText>(R.id.edt_amount).run { setText(amount); idle(); text.toString() }

    private fun isiSaldo(method: Int, amount: String) {
        waitFor { rows(R.id.recycler_metode_pembayaran).size == 3 }
        tap(rows(R.id.recycler_metode_pembayaran)[method])
        type(amount)
        tap(view(R.id.btn_isi_saldo))
    }

    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog?

    private fun ok(pin: String? = null) {
        pin?.let { dialog()!!.findViewById<EditText>(android.R.id.edit)!!.setText(it) }
        tap(dialog()!!.getButton(AlertDialog.BUTTON_POSITIVE))
    }

    private fun started() = shadowOf(topUp).nextStartedActivity?.component?.className

    private fun assertRestartedByOk() {
        Prefs.prefs.edit().putInt("user", 1).commit()
        waitFor { dialog()?.findViewById<TextView>(android.R.id.message)?.text == "Sesi habis" }
        ok()
        assertEquals(SplashScreen::class.java.name, started())
        assertTrue(Prefs.prefs.all.isEmpty())
    }

    @Test
    fun startShowsLoadingThenMethods() {
        val gate = answer("/metode-pembayaran", ApiServer::metode)
        val splash = Robolectric.buildActivity(SplashScreen::class.java).setup().get()
        assertEquals(TopUp::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        launch()
        assertEquals(View.VISIBLE, view<View>(R.id.progress).visibility)
        assertEquals("Rp 2.500.000", rows(R.id.recycler_nominal_instan)[5].text)
        gate.countDown()
        waitFor { rows(R.id.recycler_metode_pembayaran).size == 3 && view<View>(R.id.progress).visibility == View.GONE }
    }

    @Test
    fun methodsErrorRestartsApp() {
        error("/metode-pembayaran", 101)
        launch()
        assertRestartedByOk()
    }

    @Test
    fun typingAmountFormatsAndSyncsChips() {
        launch()
        assertEquals("Rp 250.000", type("250000"))
        assertTrue(rows(R.id.recycler_nominal_instan)[2].isChecked)
        type("300000")
        assertTrue(rows(R.id.recycler_nominal_instan).none { it.isChecked })
    }

    @Test
    fun tappingChipTakesItsAmount() {
        launch()
        type("20000")
        tap(rows(R.id.recycler_nominal_instan)[4])
        assertEquals("Rp 1.000.000", view<EditText>(R.id.edt_amount).text.toString())
        assertNull(view<com.google.android.material.textfield.TextInputLayout>(R.id.til_nominal).error)
    }

    @Test
    fun pickingMethodSelectsOneAndEnablesIsiSaldo() {
        launch()
        isiSaldo(0, "")
        isiSaldo(1, "100000")
        assertEquals(listOf(false, true, false), rows(R.id.recycler_metode_pembayaran).map { it.isChecked })
        assertTrue(view<View>(R.id.btn_isi_saldo).isEnabled)
    }

    @Test
    fun methodWithSubItemsOpensChooser() {
        launch()
        isiSaldo(2, "20000")
        assertNull(started())
        isiSaldo(2, "50000")
        assertEquals(VirtualAccountChooserActivity::class.java.name, started())
    }

    @Test
    fun directMethodPostsTicketAfterConfirmAndPin() {
        launch()
        for ((method, screen) in listOf(0 to DetailTiket::class.java, 1 to DetailAlfamartTiketActivity::class.java)) {
            val gate = answer("/tiket", ApiServer::tiket)
            isiSaldo(method, "250000")
            ok()
            ok("123456")
            assertEquals(View.VISIBLE, view<View>(R.id.progress).visibility)
            gate.countDown()
            waitFor { shadowOf(topUp).peekNextStartedActivity() != null }
            assertEquals(screen.name, started())
        }
    }

    @Test
    fun ticketErrorsAskPinAgainOrRestart() {
        launch()
        isiSaldo(0, "250000")
        ok()
        ok("")
        assertEquals("PIN Anda salah!", dialog()!!.findViewById<EditText>(android.R.id.edit)!!.error)
        ok("000000")
        waitFor { dialog()!!.findViewById<EditText>(android.R.id.edit)!!.error == "PIN yang Anda masukkan salah" }
        error("/tiket", 102)
        ok("123456")
        assertRestartedByOk()
    }

    @Test
    fun riwayatOpensDaftarTiket() {
        launch()
        tap(view(R.id.btn_riwayat))
        assertEquals(DaftarTiket::class.java.name, started())
    }

    @Test
    fun backArrowClosesScreen() {
        launch()
        shadowOf(topUp).clickMenuItem(android.R.id.home)
        assertTrue(topUp.isFinishing)
    }
}
