package com.normelia.module_im

import android.content.Context
import com.netease.nimlib.sdk.SDKOptions
import com.netease.nimlib.sdk.StatusBarNotificationConfig
import com.normelia.module_im.config.preference.UserPreferences

/**
 * The NIM SDK's options: the app key and server addresses of the private deployment
 * (PrivatizationConfig), the SDK's folder and the status-bar notification settings.
 */
object IMSDKOptionConfig {

    fun getSDKOptions(context: Context): SDKOptions = SDKOptions().apply {
        appKey = PrivatizationConfig.appKey
        serverConfig = PrivatizationConfig.serverAddresses
        // This is the external cache folder when there is one, otherwise the internal cache, each
        // with "/nim" added.
        sdkStorageRootPath = getAppCacheDir(context)
        // the defaults are kept in Cache for a user who has saved no settings yet
        val defaults = StatusBarNotificationConfig().also { Cache.notificationConfig = it }
        // A user's saved settings take precedence over the defaults.
        statusBarNotificationConfig = UserPreferences.getStatusConfig() ?: defaults
    }

    /** The folder of the SDK's files (the UIKit keeps its own in "/app" below it). */
    fun getAppCacheDir(context: Context): String =
            (context.externalCacheDir ?: context.cacheDir).absolutePath + "/nim"
}
