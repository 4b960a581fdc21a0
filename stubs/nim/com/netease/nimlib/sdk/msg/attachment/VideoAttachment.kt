// Stand-in for the NIM SDK's VideoAttachment: a video file with its length (ms).
package com.netease.nimlib.sdk.msg.attachment

import org.json.JSONObject
import java.io.File

open class VideoAttachment() : FileAttachment() {
    var duration: Long = 0

    constructor(file: File, duration: Long, displayName: String?) : this() {
        copyFrom(FileAttachment(file, displayName))
        this.duration = duration
    }

    override fun putJson(json: JSONObject) {
        json.put("dur", duration)
    }

    override fun readJson(json: JSONObject) {
        duration = json.optLong("dur")
    }
}
