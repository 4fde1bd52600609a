/*
 * Robolectric tests of the top-up screen against the local ApiServer, which is started for each
 * test on the base_url port so that the app's requests reach it. Each test launches TopUp and
 * waits for its three methods, polling because replies arrive on server threads. answer() swaps a
 * path's reply, which lets a test hold back a request or make it fail.
 */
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

@RunWith(RobolectricTestRunner::class)
class TopUpTest {
    private val server = ApiServer.start(java.net.URL(RuntimeEnvironment.getApplication().getString(R.string.base_url)).port)
    private lateinit var topUp: TopUp

    @Before
    fun launch() {
        topUp = Robolectric.buildActivity(TopUp::class.java).setup().get()
        waitFor { rows(R.id.recycler_metode_pembayaran).size == 3 }
    }

    @After
    fun stopServer() = server.stop(0)

    private fun idle() = shadowOf(getMainLooper()).idle()

    /**
     * Makes up to 500 checks, sleeping 9 ms and running the looper after each failed one, about
     * 4.5 s in all. It never fails by itself, so the next assertion reports a timeout.
     */
    private fun waitFor(condition: () -> Boolean) = repeat(500) { if (!condition()) Thread.sleep(9).also { idle() } }

    private fun tap(view: View) = view.performClick().also { idle() }

    /**
     * Lists only attached children, each a chip or a radio button, and both are CompoundButtons.
     */
    private fun rows(id: Int) = topUp.findViewById<RecyclerView>(id).run { (0 until childCount).map { getChildAt(it) as CompoundButton } }

    /**
     * Running the looper lets posted binding updates apply before the text is read back.
     */
    private fun amount(typed: String? = null) = topUp.findViewById<EditText>(R.id.edt_amount).run { typed?.let(::setText); idle(); text.toString() }

    private fun isiSaldo(method: Int, amount: String) {
        tap(rows(R.id.recycler_metode_pembayaran)[method])
        amount(amount)
        tap(topUp.findViewById(R.id.btn_isi_saldo))
    }

    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog?

    private fun pinField() = dialog()!!.findViewById<EditText>(android.R.id.edit)!!

    private fun ok(pin: String? = null) = tap(dialog()!!.getButton(AlertDialog.BUTTON_POSITIVE).also { pin?.let(pinField()::setText) })

    /**
     * Takes the intent off Robolectric's queue, so each started screen is read once; gives null
     * when none was started.
     */
    private fun started() = shadowOf(topUp).nextStartedActivity?.component?.className

    // Replies on path wait while the test holds its lock.
    private fun answer(path: String, handler: HttpHandler) {
        server.removeContext(path)
        server.createContext(path) { synchronized(this) { handler.handle(it) } }
    }

    private fun assertRestartsAfterError(path: String, code: Int, steps: () -> Unit) {
        answer(path) { ApiServer.reply(it, ApiServer.error(code, "Sesi habis")) }
        // This stored value shows whether the error clears preferences, and commit writes it at
        // once.
        Prefs.prefs.edit().putInt("user", 1).commit()
        steps()
        waitFor { dialog()?.findViewById<TextView>(android.R.id.message)?.text == "Sesi habis" }
        ok()
        assertEquals(SplashScreen::class.java.name, started())
        assertTrue(Prefs.prefs.all.isEmpty())
    }

    @Test
    fun startOpensTopUpAndLoadsMethods() {
        val splash = Robolectric.buildActivity(SplashScreen::class.java).setup().get()
        assertEquals(TopUp::class.java.name, shadowOf(splash).nextStartedActivity?.component?.className)
        assertEquals(View.GONE, topUp.findViewById<View>(R.id.progress).visibility)
    }

    @Test
    fun methodsErrorRestartsApp() = assertRestartsAfterError("/metode-pembayaran", 101) { launch() }

    @Test
    fun typingAmountFormatsAndSyncsChips() {
        assertEquals("Rp 250.000", amount("250000"))
        // 250000 should check the third chip, and 20000 falls under the 50.000 minimum shown on
        // the field.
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
        // An empty amount comes first, then 100000 on another method: only that row stays checked
        // and the button enables.
        isiSaldo(0, "")
        isiSaldo(1, "100000")
        assertEquals(listOf(false, true, false), rows(R.id.recycler_metode_pembayaran).map { it.isChecked })
        assertTrue(topUp.findViewById<View>(R.id.btn_isi_saldo).isEnabled)
    }

    @Test
    fun methodWithSubItemsOpensChooser() {
        // The third method has sub-items. 20000 is under the minimum and starts nothing, while
        // 50000 opens the chooser.
        isiSaldo(2, "20000")
        assertNull(started())
        isiSaldo(2, "50000")
        assertEquals(VirtualAccountChooserActivity::class.java.name, started())
    }

    @Test
    fun directMethodPostsTicket() {
        for ((method, screen) in listOf(0 to DetailTiket::class.java, 1 to DetailAlfamartTiketActivity::class.java)) {
            answer("/tiket", ApiServer::tiket)
            isiSaldo(method, "250000")
            // The first ok() accepts the dialog shown after Isi Saldo, and the second types the
            // PIN.
            ok()
            // Holding the lock keeps the ticket reply waiting, so the progress view can be seen
            // visible before the reply arrives.
            synchronized(this) {
                ok("123456")
                assertEquals(View.VISIBLE, topUp.findViewById<View>(R.id.progress).visibility)
            }
            // peek leaves the intent queued for started() below.
            waitFor { shadowOf(topUp).peekNextStartedActivity() != null }
            assertEquals(screen.name, started())
        }
    }

    @Test
    fun ticketErrorsAskPinAgainOrRestart() {
        isiSaldo(0, "250000")
        ok()
        // An empty PIN reopens the dialog with an error. A wrong PIN brings the server's 207
        // message, and the right one meets the 102 session error.
        ok("")
        assertEquals("PIN Anda salah!", pinField().error)
        ok("000000")
        waitFor { pinField().error == "PIN tidak cocok" }
        assertRestartsAfterError("/tiket", 102) { ok("123456") }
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
