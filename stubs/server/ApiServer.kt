// Stand-in for the app's API server, which can't be had here: a small HTTP server on this machine
// that answers the app's two requests from the request and its own data.
package server

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder

object ApiServer {

    // The user's PIN.
    private val pin = System.getProperty("pin", "123456")

    private val metode = listOf(
        mapOf("key" to "BANK", "name" to "Transfer Bank"),
        mapOf("key" to "ALFAMART", "name" to "Alfamart"),
        mapOf(
            "key" to "VA", "name" to "Virtual Account",
            "item" to listOf(mapOf("key" to "VA_BCA", "name" to "BCA Virtual Account"), mapOf("key" to "VA_BNI", "name" to "BNI Virtual Account")),
        ),
    )

    fun start(port: Int): HttpServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
        createContext("/metode-pembayaran", ::metode)
        createContext("/tiket") { reply(it, tiket(form(it))) }
        start()
    }

    fun metode(exchange: HttpExchange) = reply(exchange, mapOf("status" to "ok", "result" to mapOf("metode" to metode)))

    private fun tiket(form: Map<String, String>): Map<String, Any> {
        @Suppress("UNCHECKED_CAST")
        val method = (metode + metode.flatMap { it["item"] as? List<Map<String, Any>> ?: emptyList() })
            .firstOrNull { it["key"] == form["key"] }
            ?: return mapOf("status" to "error", "errorCode" to 208, "description" to "Metode pembayaran ${form["key"]} tidak dikenal")
        if (form["pin"] != pin) return mapOf("status" to "error", "errorCode" to 207, "description" to "PIN yang Anda masukkan salah")

        val jumlah = form["amount"]!!.toLong()
        val steps = listOf("Buka ${method["name"]}", "Masukkan kode pembayaran", "Bayar Rp $jumlah")
        return mapOf(
            "status" to "ok",
            "result" to mapOf("jumlah" to jumlah, "description" to "Bayar Rp $jumlah melalui ${method["name"]}", "instruksi" to steps.map { mapOf("langkah" to it) }),
        )
    }

    private fun form(exchange: HttpExchange) = exchange.requestBody.reader().readText().split('&').associate {
        val (name, value) = it.split('=', limit = 2).map { part -> URLDecoder.decode(part, "UTF-8") } + ""
        name to value
    }

    fun reply(exchange: HttpExchange, body: Any) {
        val bytes = Gson().toJson(body).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    @JvmStatic
    fun main(args: Array<String>) {
        start(args.firstOrNull()?.toInt() ?: 8089)
    }
}
