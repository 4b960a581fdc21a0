// Stand-in for the NIM SDK's ImageAttachment: a picture file with its size in pixels.
package com.netease.nimlib.sdk.msg.attachment

import android.graphics.BitmapFactory
import org.json.JSONObject
import java.io.File

open class ImageAttachment() : FileAttachment() {
    var width = 0
    var height = 0

    constructor(file: File, displayName: String?) : this() {
        copyFrom(FileAttachment(file, displayName))
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(file.path, bounds)
        width = maxOf(bounds.outWidth, 0)
        height = maxOf(bounds.outHeight, 0)
    }

    override fun putJson(json: JSONObject) {
        json.put("w", width)
        json.put("h", height)
    }

    override fun readJson(json: JSONObject) {
        width = json.optInt("w")
        height = json.optInt("h")
    }
}

internal fun FileAttachment.copyFrom(other: FileAttachment) {
    path = other.path
    size = other.size
    md5 = other.md5
    url = other.url
    extension = other.extension
    displayName = other.displayName
}
