package com.normelia.module_im.uikit.business.session.helper

import android.app.Activity
import java.io.File

/**
 * Hands a picked or taken picture on to be sent as an image message.
 */
object SendImageHelper {
    interface Callback {
        fun sendImage(file: File, isHigh: Boolean)
    }

    /** Calls back with the picture at [path] (sent as it is) when it exists. */
    @JvmStatic
    fun sendImage(activity: Activity?, path: String?, callback: Callback) {
        path ?: return
        val file = File(path)
        // A null path, a missing file or a directory sends nothing, and the callback is never
        // called.
        if (file.isFile) callback.sendImage(file, false)
    }
}
