package com.normelia.module_im.uikit.business.recent

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment
import com.netease.nimlib.sdk.msg.model.RecentContact

/**
 * What the host of RecentContactsFragment decides: opening a conversation, the digests of custom
 * and tip messages, and what to do with the unread total.
 */
interface RecentContactsCallback {
    /** The list has been loaded for the first time. */
    fun onRecentContactsLoaded()

    /** The unread total of all conversations has changed. */
    fun onUnreadCountChange(unreadCount: Int)

    /** A conversation was tapped. */
    fun onItemClick(recent: RecentContact)

    /** The digest of a custom message, or null for none. */
    fun getDigestOfAttachment(recentContact: RecentContact, attachment: MsgAttachment): String?

    /** The digest of a tip message, or null for none. */
    fun getDigestOfTipMsg(recent: RecentContact): String?
}
