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
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class TopUpTest {
    private val server = ApiServer.start(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.base_url)).port)

    @After
    fun stopServer() = server.stop(0)

    // The test's own reply on path, held until the returned gate opens.
    private fun answer(path: String, handler: HttpHandler) = CountDownLatch(1).also { gate ->
        server.removeContext(path)
        server.createContext(path) { gate.await(10, TimeUnit.SECONDS); handler.handle(it) }
    }

    private fun error(path: String, code: Int) = answer(path) { ApiServer.error(it, code, "Sesi habis") }.countDown()

    private fun idle() = shadowOf(getMainLooper()).idle()

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue(System.currentTimeMillis() < end)
            Thread.sleep(10)
            idle()
        }
    }

    private fun open(intent: Intent? = null) = Robolectric.buildActivity(TopUp::class.java, intent).setup().get()

    private fun launch() = open().also { waitFor { it.methods().isNotEmpty() } }

    private fun TopUp.rows(id: Int) = findViewById<RecyclerView>(id).run { (0 until childCount).map { getChildAt(it) } }

    private fun TopUp.methods() = rows(R.id.recycler_metode_pembayaran)

    private fun TopUp.chips() = rows(R.id.recycler_nominal_instan).map { (it as Checkable).isChecked }

    private fun TopUp.amount(text: String? = null) = findViewById<EditText>(R.id.edt_amount).apply { text?.let(::setText) }.also { idle() }.text.toString()

    private fun tap(view: View) = view.performClick().also { idle() }

    private fun TopUp.isiSaldo() = tap(findViewById(R.id.btn_isi_saldo))

    private fun TopUp.started() = shadowOf(this).nextStartedActivity?.component?.className

    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun ok() = tap(dialog().getButton(BUTTON_POSITIVE))

    private fun pin(pin: String? = null) = dialog().findViewById<EditText>(android.R.id.edit)!!.apply { pin?.let { setText(it); ok() } }.error

    private fun TopUp.assertRestartsAfterError(code: Int) {
        Prefs.prefs.edit().putInt("user", 1).commit()
        waitFor { dialog().findViewById<TextView>(android.R.id.message)?.text == "Sesi habis" }
        ok()
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, shadowOf(this).peekNextStartedActivity().flags)
        assertEquals(SplashScreen::class.java.name, started())
        assertTrue(Prefs.prefs.all.isEmpty())
    }

    @Test
    fun startShowsLoadingThenMethods() {
        val gate = answer("/metode-pembayaran", ApiServer::metode)
        val splash = Robolectric.buildActivity(SplashScreen::class.java).setup().get()
        val topUp = open(shadowOf(splash).nextStartedActivity)
        val progress = topUp.findViewById<View>(R.id.progress)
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
        open().assertRestartsAfterError(101)
    }

    @Test
    fun typingAmountFormatsAndSyncsChips() {
        val topUp = launch()
        assertEquals("Rp 250.000", topUp.amount("250000"))
        assertEquals(listOf(false, false, true, false, false, false), topUp.chips())
        topUp.amount("20000")
        assertEquals("Minimal Rp 50.000", topUp.findViewById<TextInputLayout>(R.id.til_nominal).error)
        topUp.amount("300000")
        assertFalse(true in topUp.chips())
        topUp.amount("100000")
        topUp.amount("")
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
        topUp.amount("100000")
        tap(topUp.methods()[0])
        tap(topUp.methods()[1])
        assertEquals(listOf(false, true, false), topUp.methods().map { (it as Checkable).isChecked })
        assertTrue(topUp.findViewById<Button>(R.id.btn_isi_saldo).isEnabled)
    }

    @Test
    fun methodWithSubItemsOpensChooser() {
        val topUp = launch()
        tap(topUp.methods()[2])
        topUp.amount("20000")
        topUp.isiSaldo()
        assertNull(topUp.started())
        topUp.amount("50000")
        topUp.isiSaldo()
        val intent = shadowOf(topUp).peekNextStartedActivity()
        assertEquals(2, intent.getParcelableArrayListExtra<android.os.Parcelable>("extra_data")!!.size)
        assertEquals(50000f, intent.getFloatExtra("extra_nominal", 0f))
        assertEquals(VirtualAccountChooserActivity::class.java.name, topUp.started())
    }

    @Test
    fun directMethodPostsTicket() {
        val topUp = launch()
        topUp.amount("250000")
        for ((row, screen) in listOf(0 to DetailTiket::class.java, 1 to DetailAlfamartTiketActivity::class.java)) {
            val gate = answer("/tiket", ApiServer::tiket)
            tap(topUp.methods()[row])
            topUp.isiSaldo()
            assertEquals("Apakah Anda yakin akan melakukan topup sejumlah Rp 250.000?", dialog().findViewById<TextView>(android.R.id.message)!!.text)
            ok()
            pin("123456")
            assertEquals(View.VISIBLE, topUp.findViewById<View>(R.id.progress).visibility)
            gate.countDown()
            waitFor { shadowOf(topUp).peekNextStartedActivity() != null }
            val intent = shadowOf(topUp).peekNextStartedActivity()
            assertEquals(250000f, intent.getSerializableExtra("amount"))
            assertTrue(intent.hasExtra(if (row == 0) "instruksi" else "data"))
            assertEquals(screen.name, topUp.started())
        }
    }

    @Test
    fun ticketErrorsAskPinAgainOrRestart() {
        val topUp = launch()
        tap(topUp.methods()[0])
        topUp.amount("250000")
        topUp.isiSaldo()
        ok()
        pin("")
        assertEquals("PIN Anda salah!", pin())
        pin("000000")
        waitFor { pin() == "PIN yang Anda masukkan salah" }
        pin("123456")
        waitFor { topUp.started() == DetailTiket::class.java.name }
        error("/tiket", 102)
        topUp.isiSaldo()
        ok()
        pin("123456")
        topUp.assertRestartsAfterError(102)
    }

    @Test
    fun riwayatOpensDaftarTiket() {
        val topUp = launch()
        tap(topUp.findViewById(R.id.btn_riwayat))
        assertEquals(DaftarTiket::class.java.name, topUp.started())
    }

    @Test
    fun backArrowClosesScreen() {
        val topUp = launch()
        shadowOf(topUp).clickMenuItem(android.R.id.home)
        assertTrue(topUp.isFinishing)
    }
}
