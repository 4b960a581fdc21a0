package com.normelia.module_im.uikit.common.util.log

import android.util.Log

/**
 * The UIKit's log: hands on to Android's Log.
 */
object LogUtil {
    @JvmStatic
    fun e(tag: String, msg: String) {
        Log.e(tag, msg)
    }

    @JvmStatic
    fun i(tag: String, msg: String) {
        Log.i(tag, msg)
    }
}
