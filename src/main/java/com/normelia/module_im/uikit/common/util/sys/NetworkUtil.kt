package com.normelia.module_im.uikit.common.util.sys

import android.content.Context
import android.net.ConnectivityManager

/**
 * Network state.
 */
object NetworkUtil {
    /** Whether the device has a connected network. */
    @JvmStatic
    fun isNetAvailable(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        // No active network, or one not connected, gives false.
        return manager.activeNetworkInfo?.isConnected == true
    }
}
