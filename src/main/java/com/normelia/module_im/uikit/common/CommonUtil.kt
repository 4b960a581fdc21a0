package com.normelia.module_im.uikit.common

import com.netease.nimlib.sdk.msg.model.RecentContact

/** Small helpers on NIM objects. */
object CommonUtil {
    /** The recent-contact tag bit that pins a conversation to the top. */
    const val RECENT_TAG_STICKY = 1L

    /**
     * Sets only the sticky bit; the tag's other bits stay as they were.
     */
    fun addStickyTag(recent: RecentContact) {
        recent.tag = recent.tag or RECENT_TAG_STICKY
    }

    fun removeStickTag(recent: RecentContact) {
        // Clears only the sticky bit.
        recent.tag = recent.tag and RECENT_TAG_STICKY.inv()
    }
}
