// Stand-in for the NIM SDK's VideoAttachment: a video file with its length (ms) and size in pixels.
package com.netease.nimlib.sdk.msg.attachment

import org.json.JSONObject
import java.io.File

open class VideoAttachment() : FileAttachment() {
    var duration: Long = 0
    var width = 0
    var height = 0

    constructor(file: File, duration: Long, width: Int, height: Int, displayName: String?) : this() {
        copyFrom(FileAttachment(file, displayName))
        this.duration = duration
        this.width = width
        this.height = height
    }

    override fun putJson(json: JSONObject) {
        json.put("dur", duration)
        json.put("w", width)
        json.put("h", height)
    }

    override fun readJson(json: JSONObject) {
        duration = json.optLong("dur")
        width = json.optInt("w")
        height = json.optInt("h")
    }
}
