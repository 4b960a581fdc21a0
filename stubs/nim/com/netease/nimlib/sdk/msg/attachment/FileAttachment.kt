// Stand-in for the NIM SDK's FileAttachment: a file sent with a message (kept where it is; url is its file:// URL).
package com.netease.nimlib.sdk.msg.attachment

import org.json.JSONObject
import java.io.File

open class FileAttachment() : MsgAttachment {
    var path: String? = null
    var url: String? = null
    var displayName: String? = null

    /** Takes [file] as it is: its path and name. */
    constructor(file: File, displayName: String?) : this() {
        path = file.path
        this.displayName = displayName ?: file.name
    }

    protected open fun putJson(json: JSONObject) {}

    protected open fun readJson(json: JSONObject) {}

    override fun toJson(send: Boolean): String = JSONObject().apply {
        put("path", path)
        put("url", url)
        put("name", displayName)
        putJson(this)
    }.toString()

    internal fun fromJson(text: String): FileAttachment {
        val json = JSONObject(text)
        path = json.optString("path").takeIf { json.has("path") }
        url = json.optString("url").takeIf { json.has("url") }
        displayName = json.optString("name").takeIf { json.has("name") }
        readJson(json)
        return this
    }
}
