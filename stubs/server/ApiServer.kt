// Stand-in for the API server, which can't be had: answers the app's two requests from its own data.
package server

import com.cyteto.android.model.*
import com.cyteto.android.model.metode_pembayaran.MetodeItem
import com.google.gson.Gson
import com.sun.net.httpserver.*
import java.net.*

object ApiServer {
    private val pin = "123456"
    private val banks = listOf(MetodeItem("VA_BCA", "VA BCA"), MetodeItem("VA_BNI", "VA BNI"))
    private val metode = listOf(MetodeItem("BANK", "Transfer Bank"), MetodeItem("ALFAMART", "Alfamart"), MetodeItem("VA", "Virtual Account", banks))

    fun start(port: Int): HttpServer = HttpServer.create(InetSocketAddress("localhost", port), 0).apply {
        createContext("/metode-pembayaran") { reply(it, BaseResponse("ok", null, 0, MetodePembayaran(metode))) }
        createContext("/tiket", ::tiket)
        start()
    }

    fun tiket(exchange: HttpExchange) {
        val form = exchange.requestBody.reader().readText().split('&').associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val name = (metode + banks).firstOrNull { it.getKey() == form["key"] }?.name
        val jumlah = form["amount"]!!.toLong()
        reply(exchange, when {
            name == null -> error(208, "Metode tidak dikenal")
            form["pin"] != pin -> error(207, "PIN tidak cocok")
            else -> BaseResponse("ok", null, 0, Tiket(jumlah.toFloat(), "Bayar Rp $jumlah melalui $name", listOf(Instruksi("Buka $name"), Instruksi("Bayar Rp $jumlah"))))
        })
    }

    fun error(code: Int, description: String) = BaseResponse("error", description, code, null)

    fun reply(exchange: HttpExchange, body: Any) {
        val bytes = Gson().toJson(body).toByteArray()
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    @JvmStatic
    fun main(args: Array<String>) {
        start(args.firstOrNull()?.toInt() ?: 8089)
    }
}
