// Stand-in for the app's API server, which can't be had here: answers the app's two requests on this
// machine from the request and its own data.
package server

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder

object ApiServer {
    private val pin = System.getProperty("pin", "123456")
    private val bank = listOf(mapOf("key" to "VA_BCA", "name" to "BCA Virtual Account"), mapOf("key" to "VA_BNI", "name" to "BNI Virtual Account"))
    private val metode = listOf(
        mapOf("key" to "BANK", "name" to "Transfer Bank"),
        mapOf("key" to "ALFAMART", "name" to "Alfamart"),
        mapOf("key" to "VA", "name" to "Virtual Account", "item" to bank),
    )

    fun start(port: Int): HttpServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
        createContext("/metode-pembayaran", ::metode)
        createContext("/tiket", ::tiket)
        start()
    }

    fun metode(exchange: HttpExchange) = reply(exchange, mapOf("status" to "ok", "result" to mapOf("metode" to metode)))

    fun tiket(exchange: HttpExchange) {
        val form = exchange.requestBody.reader().readText().split('&').associate {
            it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8")
        }
        val method = (metode + bank).firstOrNull { it["key"] == form["key"] }
        val jumlah = form["amount"]!!.toLong()
        reply(exchange, when {
            method == null -> mapOf("status" to "error", "errorCode" to 208, "description" to "Metode ${form["key"]} tidak dikenal")
            form["pin"] != pin -> mapOf("status" to "error", "errorCode" to 207, "description" to "PIN yang Anda masukkan salah")
            else -> mapOf("status" to "ok", "result" to mapOf(
                "jumlah" to jumlah, "description" to "Bayar Rp $jumlah melalui ${method["name"]}",
                "instruksi" to listOf("Buka ${method["name"]}", "Bayar Rp $jumlah").map { mapOf("langkah" to it) },
            ))
        })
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
