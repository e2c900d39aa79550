/*
 * Stand-in for the app's own server (not part of this project): a small HTTP server on 127.0.0.1
 * holding one user's state in memory. Each answer is computed from the request and that state.
 * Test side only: the tests and the start command run it at the port of the app's setting
 * server_base_url.
 */
package com.garrilix.server

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.math.BigDecimal
import java.math.RoundingMode
import java.net.InetSocketAddress
import java.net.URLDecoder

object StandInServer {
    /** Thrown by a route: answered as an error with this message. */
    class ApiError(message: String) : Exception(message)

    /** The one user's account; each area keeps the rest of its state beside its routes. */
    object User {
        var id = "10001"
        var name = "红包达人"
        var avatar = "" // no picture set
        var money = 12.50
    }

    private val gson = Gson()
    private val routes = HashMap<String, (Map<String, String>) -> Any?>()
    private var server: HttpServer? = null

    fun route(path: String, handler: (Map<String, String>) -> Any?) {
        routes[path] = handler
    }

    /** Rounds an amount to cents, as the server keeps money. */
    fun cents(value: Double): Double = BigDecimal(value).setScale(2, RoundingMode.HALF_UP).toDouble()

    /** An amount as the server writes it, e.g. "0.30". */
    fun yuan(value: Double): String = String.format("%.2f", value)

    @Synchronized
    fun start(port: Int) {
        if (server != null) return
        commonRoutes()
        homeRoutes()
        withdrawRoutes()
        lotteryRoutes()
        chatRoutes()
        server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
            createContext("/") { exchange -> answer(exchange) }
            start()
        }
    }

    private fun answer(exchange: HttpExchange) {
        val params = HashMap<String, String>()
        parse(exchange.requestURI.rawQuery, params)
        parse(exchange.requestBody.readBytes().toString(Charsets.UTF_8), params)
        val path = exchange.requestURI.path.trimStart('/')
        val handler = routes[path]
        val body = try {
            if (handler == null) throw ApiError("unknown path: $path")
            val data = synchronized(this) { handler(params) }
            mapOf("code" to 0, "msg" to "ok", "data" to data)
        } catch (e: ApiError) {
            mapOf("code" to 1, "msg" to e.message)
        }
        val bytes = gson.toJson(body).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun parse(text: String?, into: MutableMap<String, String>) {
        text?.split('&')?.filter { it.contains('=') }?.forEach {
            val (key, value) = it.split('=', limit = 2)
            into[URLDecoder.decode(key, "UTF-8")] = URLDecoder.decode(value, "UTF-8")
        }
    }
}
