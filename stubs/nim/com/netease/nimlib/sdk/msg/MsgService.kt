// Stand-in for the NIM SDK's MsgService: sending and querying the messages and recent contacts kept
// in the cloud stand-in (MessageCloud), for the account signed in on this device.
package com.netease.nimlib.sdk.msg

import com.netease.nimlib.sdk.DoneFuture
import com.netease.nimlib.sdk.InvocationFuture
import com.netease.nimlib.sdk.NimCloud
import com.netease.nimlib.sdk.NimFailure
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum
import com.netease.nimlib.sdk.msg.model.RecentContact
import com.netease.nimlib.sdk.search.model.MsgIndexRecord

interface MsgService {
    /** Sends [msg] from the signed-in account: stored, recent contacts updated, observers told. */
    fun sendMessage(msg: IMMessage, resend: Boolean): InvocationFuture<Void>

    /** Up to [limit] messages of the anchor's conversation older (or newer) than the anchor; time 0 = newest. */
    fun queryMessageListEx(anchor: IMMessage, direction: QueryDirectionEnum, limit: Int, asc: Boolean): InvocationFuture<List<IMMessage>>

    fun queryMessageListByUuidBlock(uuids: List<String>): List<IMMessage>

    /** Full-text search of the signed-in account's text messages: one record per conversation, newest first. */
    fun searchAllSessionBlock(query: String, anchor: MsgIndexRecord?): List<MsgIndexRecord>

    /** Full-text search inside one conversation: one record per message, newest first. */
    fun searchSessionBlock(query: String, sessionType: SessionTypeEnum, sessionId: String, anchor: MsgIndexRecord?): List<MsgIndexRecord>

    /** The anchor's conversation's messages of [types], from the anchor towards [toTime] (0: no bound). */
    fun queryMessageListByTypes(types: List<MsgTypeEnum>, anchor: IMMessage, toTime: Long, direction: QueryDirectionEnum,
                                limit: Int, persist: Boolean): InvocationFuture<List<IMMessage>>

    /** The signed-in account's recent contacts, newest first. */
    fun queryRecentContacts(): InvocationFuture<List<RecentContact>>

    fun queryRecentContact(contactId: String, sessionType: SessionTypeEnum): RecentContact?

    fun createEmptyRecentContact(contactId: String, sessionType: SessionTypeEnum, tag: Long, time: Long, saveToDB: Boolean): RecentContact

    /** Stores the contact's tag and tells the recent-contact observers. */
    fun updateRecentAndNotify(recent: RecentContact)

    fun getTotalUnreadCount(): Int

    /**
     * The conversation on screen: its incoming messages don't count unread (NONE: all do).
     * Clears its unread count.
     */
    fun setChattingAccount(account: String?, sessionType: SessionTypeEnum)

    /** Removes the conversation's messages from the signed-in account's history. */
    fun clearChattingHistory(account: String, sessionType: SessionTypeEnum, ignore: Boolean)

    /** Removes one message from the signed-in account's history. */
    fun deleteChattingHistory(msg: IMMessage)

    /** Removes the message for everybody; answers the time of the deletion. */
    fun deleteMsgSelf(msg: IMMessage, ext: String?): InvocationFuture<Long>

    fun cancelUploadAttachment(msg: IMMessage): InvocationFuture<Void>

    fun registerCustomAttachmentParser(parser: MsgAttachmentParser)

    /** The signed-in account has read a team message that asks for receipts: its sender is told. */
    fun sendTeamMessageReceipt(message: IMMessage): InvocationFuture<Void>

    companion object {
        val MSG_CHATTING_ACCOUNT_NONE: String? = null
    }
}

internal class MsgServiceImpl : MsgService {
    override fun sendMessage(msg: IMMessage, resend: Boolean): InvocationFuture<Void> = DoneFuture {
        val account = NimCloud.account
        MessageCloud.send(account ?: throw NimFailure(NimCloud.CODE_NOT_LOGGED_IN), msg)
        null
    }

    override fun queryMessageListEx(anchor: IMMessage, direction: QueryDirectionEnum, limit: Int, asc: Boolean): InvocationFuture<List<IMMessage>> =
            DoneFuture { MessageCloud.history(NimCloud.currentAccount(), anchor, null, 0, direction, limit, asc) }

    override fun queryMessageListByUuidBlock(uuids: List<String>): List<IMMessage> =
            NimCloud.account?.let { MessageCloud.byUuids(it, uuids) } ?: emptyList()

    /**
     * Ignores [anchor], so every call answers all hits; the SDK pages on from the anchor's record.
     */
    override fun searchAllSessionBlock(query: String, anchor: MsgIndexRecord?): List<MsgIndexRecord> =
            MessageCloud.search(NimCloud.currentAccount(), query, null, null)
                    .groupBy { it.sessionType to it.sessionId }.values
                    .map { MsgIndexRecord(it.last().sessionType, it.last().sessionId, it.last(), it.size, query) }
                    .sortedByDescending { it.message.time }

    /**
     * Ignores [anchor] here too, unlike the SDK, which continues from it.
     */
    override fun searchSessionBlock(query: String, sessionType: SessionTypeEnum, sessionId: String, anchor: MsgIndexRecord?): List<MsgIndexRecord> =
            MessageCloud.search(NimCloud.currentAccount(), query, sessionId, sessionType).reversed()
                    .map { MsgIndexRecord(sessionType, sessionId, it, 1, query) }

    override fun queryMessageListByTypes(types: List<MsgTypeEnum>, anchor: IMMessage, toTime: Long, direction: QueryDirectionEnum,
                                         limit: Int, persist: Boolean): InvocationFuture<List<IMMessage>> =
            DoneFuture {
                MessageCloud.history(NimCloud.currentAccount(), anchor, types, toTime, direction, limit,
                        direction == QueryDirectionEnum.QUERY_NEW)
            }

    override fun queryRecentContacts(): InvocationFuture<List<RecentContact>> =
            DoneFuture { MessageCloud.recentContacts(NimCloud.currentAccount()) }

    override fun queryRecentContact(contactId: String, sessionType: SessionTypeEnum): RecentContact? =
            NimCloud.account?.let { MessageCloud.recentContact(it, contactId, sessionType) }

    override fun createEmptyRecentContact(contactId: String, sessionType: SessionTypeEnum, tag: Long, time: Long, saveToDB: Boolean): RecentContact =
            MessageCloud.createEmptyRecent(NimCloud.account, contactId, sessionType, tag, time, saveToDB)

    override fun updateRecentAndNotify(recent: RecentContact) {
        NimCloud.account?.let { MessageCloud.updateRecent(it, recent) }
    }

    override fun getTotalUnreadCount(): Int = NimCloud.account?.let { MessageCloud.totalUnread(it) } ?: 0

    override fun setChattingAccount(account: String?, sessionType: SessionTypeEnum) {
        MsgDevice.chattingAccount = account
        MsgDevice.chattingType = sessionType
        if (account != null) clearUnreadCount(account, sessionType)
    }

    private fun clearUnreadCount(contactId: String, sessionType: SessionTypeEnum) {
        NimCloud.account?.let { MessageCloud.clearUnread(it, contactId, sessionType) }
    }

    override fun clearChattingHistory(account: String, sessionType: SessionTypeEnum, ignore: Boolean) {
        NimCloud.account?.let { MessageCloud.clearHistory(it, account, sessionType) }
    }

    override fun deleteChattingHistory(msg: IMMessage) {
        NimCloud.account?.let { MessageCloud.hide(it, msg) }
    }

    override fun deleteMsgSelf(msg: IMMessage, ext: String?): InvocationFuture<Long> = DoneFuture {
        MessageCloud.deleteForAll(NimCloud.currentAccount(), msg)
    }

    /**
     * Does nothing in this stub, unlike the SDK, which stops the attachment's upload while it is
     * in progress.
     */
    override fun cancelUploadAttachment(msg: IMMessage): InvocationFuture<Void> = DoneFuture { null }

    override fun registerCustomAttachmentParser(parser: MsgAttachmentParser) {
        MsgDevice.parser = parser
    }

    override fun sendTeamMessageReceipt(message: IMMessage): InvocationFuture<Void> = DoneFuture {
        TeamReceipts.read(NimCloud.currentAccount(), message)
        null
    }
}
