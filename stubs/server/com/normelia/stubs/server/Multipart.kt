// Stand-in for the school's REST server: reading multipart/form-data uploads.
package com.normelia.stubs.server

/** One part of a multipart body; filename is null for a plain field. */
internal class FormPart(val name: String, val filename: String?, val contentType: String?, val bytes: ByteArray)

private val dispositionParam = Regex("""(\w+)\s*=\s*(?:"([^"]*)"|([^;\s]*))""")

/** Splits [body] at the boundary named in [contentType]; parts are in the order sent. */
internal fun parseMultipart(contentType: String?, body: ByteArray): List<FormPart> {
    val boundary = contentType?.split(';')?.map { it.trim() }
            ?.firstOrNull { it.startsWith("boundary=", ignoreCase = true) }
            ?.substringAfter('=')?.trim('"')
            ?: throw ApiError("请求不是multipart/form-data")
    val delimiter = "\r\n--$boundary".toByteArray()
    val headerEnd = "\r\n\r\n".toByteArray()
    val parts = ArrayList<FormPart>()
    // a leading CRLF lets the first delimiter match like the others
    val data = "\r\n".toByteArray() + body
    var at = data.indexOf(delimiter, 0)
    while (at >= 0) {
        val start = at + delimiter.size
        if (data.size >= start + 2 && data[start] == '-'.code.toByte() && data[start + 1] == '-'.code.toByte()) break
        val next = data.indexOf(delimiter, start)
        if (next < 0) break
        val split = data.indexOf(headerEnd, start)
        if (split in 0 until next) {
            val headers = String(data, start, split - start, Charsets.UTF_8).split("\r\n")
                    .filter { ':' in it }
                    .associate { it.substringBefore(':').trim().lowercase() to it.substringAfter(':').trim() }
            val params = dispositionParam.findAll(headers["content-disposition"].orEmpty())
                    .associate { it.groupValues[1].lowercase() to it.groupValues[2].ifEmpty { it.groupValues[3] } }
            parts += FormPart(params["name"].orEmpty(), params["filename"], headers["content-type"],
                    data.copyOfRange(split + headerEnd.size, next))
        }
        at = next
    }
    return parts
}

private fun ByteArray.indexOf(needle: ByteArray, from: Int): Int {
    outer@ for (i in from..size - needle.size) {
        for (j in needle.indices) if (this[i + j] != needle[j]) continue@outer
        return i
    }
    return -1
}
