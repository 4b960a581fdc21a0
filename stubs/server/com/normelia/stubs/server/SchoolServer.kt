// Stand-in for the school's REST server: an in-process HTTP server on 127.0.0.1 for tests.
package com.normelia.stubs.server

import com.normelia.module.common.model.MessageRecord
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Answers the app's Retrofit calls from the roster and what was stored since [start]. Envelopes are
 * {code, message, data}: code "200" on success, "500" with a message on a business error; a call
 * without a valid "Authorization: bearer <accessToken>" gets HTTP 401 unless its route is open.
 */
class SchoolServer(private val rosterPath: String = ROSTER_PATH) {
    private val routes = ArrayList<Route>()
    private var http: HttpServer? = null
    private var pool: ExecutorService? = null
    internal lateinit var store: Store

    /** The port bound by [start]; the app's base URL is [baseUrl]. */
    var port = 0
        private set
    val baseUrl: String get() = "http://127.0.0.1:$port/"

    init {
        accountApi()
        fileApi()
        messageApi()
        classApi()
        infoApi()
        addressBookApi()
        classAddressBookApi()
        userSearchApi()
        settingsApi()
        groupApi()
        homeworkApi()
        notifyApi()
        leaveApi()
        scoreApi()
        courseApi()
        searchApi()
    }

    /** Starts from the roster again (its users and classes registered in NimCloud), on [port] (0 picks a free one). */
    fun start(port: Int = 0): SchoolServer {
        check(http == null) { "already started" }
        store = Store(Roster.load(File(rosterPath)))
        store.roster.registerInNim()
        val server = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
        server.createContext("/") { handle(it) }
        pool = Executors.newCachedThreadPool().also { server.executor = it }
        server.start()
        this.port = server.address.port
        http = server
        return this
    }

    fun stop() {
        http?.stop(0)
        pool?.shutdownNow()
        http = null
        pool = null
    }

    /** Adds a message record for [userGuid] (as the server's own features do). */
    fun addMessageRecord(userGuid: String, record: MessageRecord) = synchronized(this) {
        store.putMessageRecord(userGuid, record)
    }

    internal fun get(path: String, open: Boolean = false, handler: Call.() -> Any?) = route("GET", path, open, handler)
    internal fun post(path: String, open: Boolean = false, handler: Call.() -> Any?) = route("POST", path, open, handler)
    internal fun put(path: String, open: Boolean = false, handler: Call.() -> Any?) = route("PUT", path, open, handler)
    internal fun delete(path: String, open: Boolean = false, handler: Call.() -> Any?) = route("DELETE", path, open, handler)

    private fun route(method: String, path: String, open: Boolean, handler: Call.() -> Any?) {
        routes += Route(method, path, open, handler)
    }

    private fun handle(exchange: HttpExchange) {
        try {
            val path = exchange.requestURI.rawPath.split('/').filter { it.isNotEmpty() }
                    .map { decode(it.replace("+", "%2B")) }
            val (route, params) = routes.firstNotNullOfOrNull { r -> r.match(exchange.requestMethod, path)?.let { r to it } }
                    ?: return send(exchange, 404, envelope("404", "接口不存在"))
            val body = exchange.requestBody.readBytes()
            val result = synchronized(this) {
                val user = exchange.requestHeaders.getFirst("Authorization")
                        ?.trim()?.substringAfterLast(' ')?.let { store.caller(it) }
                if (user == null && !route.open) return send(exchange, 401, envelope("401", "登录已过期，请重新登录"))
                val call = Call(this, params, parseQuery(exchange.requestURI.rawQuery), exchange.requestHeaders, body, user)
                try {
                    route.handler(call)
                } catch (e: ApiError) {
                    return send(exchange, 200, envelope("500", e.message.orEmpty()))
                }
            }
            if (result is Raw) send(exchange, result.status, result.bytes, result.contentType)
            else send(exchange, 200, envelope("200", "操作成功", result))
        } catch (e: Exception) {
            e.printStackTrace()
            send(exchange, 500, envelope("500", "服务器错误：$e"))
        } finally {
            exchange.close()
        }
    }

    private class Envelope(val code: String, val message: String, val data: Any?)

    private fun envelope(code: String, message: String, data: Any? = null) =
            gson.toJson(Envelope(code, message, data)).toByteArray()

    private fun send(exchange: HttpExchange, status: Int, bytes: ByteArray,
                     contentType: String = "application/json; charset=utf-8") {
        exchange.responseHeaders.set("Content-Type", contentType)
        exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    companion object {
        /** Relative to the project folder, the working directory of tests. */
        const val ROSTER_PATH = "stubs/server/roster.json"
    }
}
