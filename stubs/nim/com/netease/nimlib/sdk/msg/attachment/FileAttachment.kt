// Stand-in for the NIM SDK's FileAttachment: a file sent with a message (kept where it is; url is its file:// URL).
package com.netease.nimlib.sdk.msg.attachment

import org.json.JSONObject
import java.io.File
import java.security.MessageDigest

open class FileAttachment() : MsgAttachment {
    var path: String? = null
    var size: Long = 0
    var md5: String? = null
    var url: String? = null
    var extension: String? = null
    var displayName: String? = null

    /** Takes [file] as it is: its path, size, MD5 and extension. */
    constructor(file: File, displayName: String?) : this() {
        path = file.path
        size = file.length()
        md5 = if (file.isFile) md5Of(file) else null
        extension = file.extension.takeIf { it.isNotEmpty() }
        this.displayName = displayName ?: file.name
    }

    protected open fun putJson(json: JSONObject) {}

    protected open fun readJson(json: JSONObject) {}

    override fun toJson(send: Boolean): String = JSONObject().apply {
        put("path", path)
        put("size", size)
        put("md5", md5)
        put("url", url)
        put("ext", extension)
        put("name", displayName)
        putJson(this)
    }.toString()

    internal fun fromJson(text: String): FileAttachment {
        val json = JSONObject(text)
        path = json.optString("path").takeIf { json.has("path") }
        size = json.optLong("size")
        md5 = json.optString("md5").takeIf { json.has("md5") }
        url = json.optString("url").takeIf { json.has("url") }
        extension = json.optString("ext").takeIf { json.has("ext") }
        displayName = json.optString("name").takeIf { json.has("name") }
        readJson(json)
        return this
    }

    internal companion object {
        fun md5Of(file: File): String = MessageDigest.getInstance("MD5").digest(file.readBytes())
                .joinToString("") { "%02x".format(it) }
    }
}
