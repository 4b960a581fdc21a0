// Stand-in for the NIM SDK's StatusBarNotificationConfig: the fields this app reads and sets.
package com.netease.nimlib.sdk

import java.io.Serializable

class StatusBarNotificationConfig : Serializable {
    /** Notifications say only that a message came, not what it says. */
    @JvmField var hideContent: Boolean = false
    @JvmField var notificationSmallIconId: Int = 0
    /** No-disturb period on, from downTimeBegin to downTimeEnd ("HH:mm"). */
    @JvmField var downTimeToggle: Boolean = false
    @JvmField var downTimeBegin: String? = null
    @JvmField var downTimeEnd: String? = null
}
