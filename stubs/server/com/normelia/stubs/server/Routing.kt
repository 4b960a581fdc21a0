// Stand-in for the school's REST server: routes, the request as handlers see it, and errors.
package com.normelia.stubs.server

import com.google.gson.Gson
import com.sun.net.httpserver.Headers
import java.net.URLDecoder

internal val gson = Gson()

/** A business error: answered with HTTP 200, code "500" and this message, which the app toasts. */
class ApiError(message: String) : RuntimeException(message)

/** A handler's answer that is sent as is instead of inside a JSON envelope. */
internal class Raw(val status: Int, val bytes: ByteArray, val contentType: String)

/** One request; user is the caller identified by the token (null on open routes). */
internal class Call(
        val server: SchoolServer,
        val params: Map<String, String>,
        val query: Map<String, String>,
        val headers: Headers,
        val body: ByteArray,
        val user: Person?
) {
    val me: Person get() = user ?: throw ApiError("未登录")

    val store: Store get() = server.store

    fun <T> body(type: Class<T>): T =
            gson.fromJson(String(body, Charsets.UTF_8), type) ?: throw ApiError("请求参数错误")

    fun query(name: String): String = query[name] ?: throw ApiError("缺少参数$name")

    /** The parts of a multipart/form-data body. */
    fun parts(): List<FormPart> = parseMultipart(headers.getFirst("Content-Type"), body)
}

/** A method and a path pattern whose "{name}" segments become Call.params. */
internal class Route(val method: String, pattern: String, val open: Boolean, val handler: Call.() -> Any?) {
    private val segments = pattern.trim('/').split('/')

    fun match(method: String, path: List<String>): Map<String, String>? {
        if (method != this.method || path.size != segments.size) return null
        val params = HashMap<String, String>()
        for ((want, got) in segments.zip(path)) {
            if (want.startsWith("{")) params[want.trim('{', '}')] = got
            else if (want != got) return null
        }
        return params
    }
}

internal fun decode(s: String): String = URLDecoder.decode(s, "UTF-8")

internal fun parseQuery(raw: String?): Map<String, String> =
        raw.orEmpty().split('&').filter { it.isNotEmpty() }
                .associate { decode(it.substringBefore('=')) to decode(it.substringAfter('=', "")) }
