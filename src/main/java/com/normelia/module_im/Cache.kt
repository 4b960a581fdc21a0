/*
 * Process-wide holder for the IM context, current account, notification settings and main-task
 * flag. Every account change goes through setAccount, which mirrors it into NimUIKit.
 */
package com.normelia.module_im

import android.content.Context
import com.netease.nimlib.sdk.StatusBarNotificationConfig
import com.normelia.module_im.uikit.api.NimUIKit

/**
 * 用户缓存
 */
object Cache {
    var context: Context? = null
        set(value) {
            // Null assignments are ignored, and only the application context is kept, so no
            // activity is held.
            if (value != null) {
                field = value.applicationContext
            }
        }
    private var account: String? = null

    fun getAccount(): String? = account

    fun setAccount(value: String?) {
        account = value
        NimUIKit.setAccount(value)
    }
    // 通知栏配置缓存
    var notificationConfig: StatusBarNotificationConfig? = null

    //主task是否已经启动
    var mainTaskLaunching = false


    fun clear() {
        // Clearing the account also clears it in NimUIKit.
        setAccount(null)
    }
}
