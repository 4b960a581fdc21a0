package com.normelia.module_im.uikit.common.util.log.sdk.wrapper

import android.util.Log

/** The UIKit's log: Android's log. */
object NimLog {
    @JvmStatic
    fun i(tag: String, msg: String?) {
        // A null message is logged as an empty one.
        Log.i(tag, msg ?: "")
    }
}
