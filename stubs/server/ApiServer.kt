// Stand-in for the app's API server, which can't be had: answers the app's two requests on this machine
// from the request and its own data. main(port) serves; the PIN is the system property "pin".
package server

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder

object ApiServer {
    private class Metode(val key: String, val name: String, val item: List<Metode>? = null)

    private val pin = System.getProperty("pin", "123456")
    private val banks = listOf(Metode("VA_BCA", "BCA Virtual Account"), Metode("VA_BNI", "BNI Virtual Account"))
    private val metode = listOf(Metode("BANK", "Transfer Bank"), Metode("ALFAMART", "Alfamart"), Metode("VA", "Virtual Account", banks))

    fun start(port: Int): HttpServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
        createContext("/metode-pembayaran", ::metode)
        createContext("/tiket", ::tiket)
        start()
    }

    fun metode(exchange: HttpExchange) = reply(exchange, mapOf("status" to "ok", "result" to mapOf("metode" to metode)))

    fun tiket(exchange: HttpExchange) {
        val form = exchange.requestBody.reader().readText().split('&').associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val name = (metode + banks).firstOrNull { it.key == form["key"] }?.name
        val jumlah = form["amount"]!!.toLong()
        when {
            name == null -> error(exchange, 208, "Metode ${form["key"]} tidak dikenal")
            form["pin"] != pin -> error(exchange, 207, "PIN yang Anda masukkan salah")
            else -> reply(exchange, mapOf("status" to "ok", "result" to mapOf("jumlah" to jumlah, "description" to "Bayar Rp $jumlah melalui $name",
                "instruksi" to listOf("Buka $name", "Bayar Rp $jumlah").map { mapOf("langkah" to it) })))
        }
    }

    fun error(exchange: HttpExchange, code: Int, description: String) =
        reply(exchange, mapOf("status" to "error", "errorCode" to code, "description" to description))

    private fun reply(exchange: HttpExchange, body: Any) {
        val bytes = Gson().toJson(body).toByteArray()
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    @JvmStatic
    fun main(args: Array<String>) {
        start(args.firstOrNull()?.toInt() ?: 8089)
    }
}
