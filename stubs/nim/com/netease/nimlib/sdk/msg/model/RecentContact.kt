// Stand-in for the NIM SDK's RecentContact: one conversation in an account's recent list.
package com.netease.nimlib.sdk.msg.model

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum

interface RecentContact {
    /** The other account (P2P) or the team id. */
    val contactId: String
    val sessionType: SessionTypeEnum
    /** The uuid of the latest message; empty for a contact made by createEmptyRecentContact. */
    val recentMessageId: String
    val msgType: MsgTypeEnum
    val unreadCount: Int
    val content: String?
    val time: Long
    val attachment: MsgAttachment?
    var tag: Long
}

/** A snapshot of one entry of the cloud's recent lists. */
internal class RecentContactImpl(
        override val contactId: String,
        override val sessionType: SessionTypeEnum
) : RecentContact, Cloneable {
    override var recentMessageId = ""
    override var msgType = MsgTypeEnum.undef
    override var unreadCount = 0
    override var content: String? = null
    override var time = 0L
    override var attachment: MsgAttachment? = null
    override var tag = 0L

    fun copy(): RecentContactImpl = clone() as RecentContactImpl

    override fun toString() = "RecentContact($sessionType $contactId: $content, unread $unreadCount)"
}
