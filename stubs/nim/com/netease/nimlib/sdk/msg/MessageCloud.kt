// Stand-in for the NIM cloud's messages: every conversation's messages, each account's recent
// contacts (digest, unread count, tag) and own deletions; tells this device's observers (MsgDevice).
package com.netease.nimlib.sdk.msg

import com.netease.nimlib.sdk.NimCloud
import com.netease.nimlib.sdk.NimFailure
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment
import com.netease.nimlib.sdk.msg.attachment.FileAttachment
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.CustomNotification
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.IMMessageImpl
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum
import com.netease.nimlib.sdk.msg.model.RecentContact
import com.netease.nimlib.sdk.msg.model.RecentContactImpl
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum
import java.io.File
import java.util.UUID

internal object MessageCloud {
    /** A message as the cloud keeps it: the sender's view, with its attachment as JSON. */
    private class Stored(val msg: IMMessageImpl, val attachJson: String?)

    private class Recent(val contact: RecentContactImpl, var attachJson: String? = null)

    private var nextServerId = 1L
    /** Each conversation's messages in sending order (key: see [sessionKey]). */
    private val sessions = mutableMapOf<String, MutableList<Stored>>()
    /** Each account's recent contacts (key: type and contact id). */
    private val recents = mutableMapOf<String, LinkedHashMap<String, Recent>>()
    /** The messages each account deleted from its own history. */
    private val hidden = mutableMapOf<String, MutableSet<String>>()

    private fun sessionKey(viewer: String, sessionId: String, type: SessionTypeEnum) =
            if (type == SessionTypeEnum.P2P) "P2P:" + listOf(viewer, sessionId).sorted().joinToString("|") else "$type:$sessionId"

    private fun recentKey(contactId: String, type: SessionTypeEnum) = "$type:$contactId"

    fun newUuid(): String = UUID.randomUUID().toString().replace("-", "")

    fun nickOf(account: String?): String? = synchronized(NimCloud) {
        account?.let { NimCloud.userInfos[it]?.get(UserInfoFieldEnum.Name) as String? }
    }

    /** The accounts a message of [from] to [sessionId] reaches (besides the sender). */
    private fun receivers(from: String, sessionId: String, type: SessionTypeEnum): List<String> =
            if (type == SessionTypeEnum.P2P) listOf(sessionId).filter { it != from }
            else NimCloud.teamMembers[sessionId].orEmpty().filter { it != from }

    /** Turns a stored attachment back into an object, as a receiving device does. */
    fun parseAttachment(type: MsgTypeEnum, json: String?): MsgAttachment? {
        json ?: return null
        return when (type) {
            MsgTypeEnum.image -> ImageAttachment().fromJson(json)
            MsgTypeEnum.video -> VideoAttachment().fromJson(json)
            MsgTypeEnum.audio -> AudioAttachment().fromJson(json)
            MsgTypeEnum.file -> FileAttachment().fromJson(json)
            MsgTypeEnum.custom -> MsgDevice.parser?.parse(json)
            else -> null
        }
    }

    /** The stored message as [viewer] sees it: its own session id, direction and attachment object. */
    private fun viewOf(stored: Stored, viewer: String): IMMessageImpl {
        val m = stored.msg
        val sessionId = if (m.sessionType == SessionTypeEnum.P2P && m.fromAccount != viewer) m.fromAccount ?: m.sessionId else m.sessionId
        val view = IMMessageImpl(m.uuid, sessionId, m.sessionType, m.msgType, m.time, m.fromAccount)
        view.serverId = m.serverId
        view.fromNick = m.fromNick
        view.content = m.content
        view.attachment = parseAttachment(m.msgType, stored.attachJson)
        view.direct = if (m.fromAccount == viewer) MsgDirectionEnum.Out else MsgDirectionEnum.In
        view.attachStatus = m.attachStatus
        view.localExtension = m.localExtension?.let { HashMap(it) }
        view.remoteExtension = m.remoteExtension?.let { HashMap(it) }
        view.msgAck = m.msgAck
        return view
    }

    private fun snapshot(recent: Recent): RecentContact =
            recent.contact.copy().also { it.attachment = parseAttachment(it.msgType, recent.attachJson) }

    /** Sends [msg] (made on this device) from [from]. */
    fun send(from: String, msg: IMMessage) {
        (msg.attachment as? FileAttachment)?.let { a ->
            if (a.url == null) a.url = a.path?.let { File(it).toURI().toString() }
            msg.attachStatus = AttachStatusEnum.transferred
        }
        msg.direct = MsgDirectionEnum.Out
        val stored = IMMessageImpl(msg.uuid, msg.sessionId, msg.sessionType, msg.msgType, msg.time, from)
        stored.fromNick = nickOf(from)
        stored.content = msg.content
        stored.attachStatus = msg.attachStatus
        stored.localExtension = msg.localExtension?.let { HashMap(it) }
        stored.remoteExtension = msg.remoteExtension?.let { HashMap(it) }
        stored.msgAck = msg.needMsgAck()
        if (stored.msgAck && msg.sessionType == SessionTypeEnum.Team) TeamReceipts.sent(stored)
        val serverId = deliver(stored, msg.attachment?.toJson(true))
        (msg as? IMMessageImpl)?.let {
            it.serverId = serverId
            it.fromAccount = from
            it.fromNick = stored.fromNick
        }
    }

    /**
     * Stores a sent message (serverId given here), updates the recent contacts of its sender and
     * receivers and tells this device's observers what concerns the signed-in account. Answers the serverId.
     */
    fun deliver(stored: IMMessageImpl, attachJson: String?): Long {
        val changed = mutableListOf<RecentContact>()
        val received = mutableListOf<IMMessage>()
        val serverId = synchronized(NimCloud) {
            val from = stored.fromAccount ?: throw NimFailure(NimCloud.CODE_NOT_LOGGED_IN)
            stored.serverId = nextServerId++
            val entry = Stored(stored, attachJson)
            sessions.getOrPut(sessionKey(from, stored.sessionId, stored.sessionType)) { mutableListOf() }.add(entry)
            val me = NimCloud.account
            for (account in listOf(from) + receivers(from, stored.sessionId, stored.sessionType)) {
                val view = viewOf(entry, account)
                val counts = account != from && !(account == me && MsgDevice.isChatting(view.sessionId, view.sessionType))
                val recent = putRecent(account, view, attachJson, counts)
                if (account == me) {
                    changed.add(snapshot(recent))
                    if (account != from) received.add(view)
                }
            }
            stored.serverId
        }
        if (received.isNotEmpty()) MsgDevice.receive.tell(received)
        if (changed.isNotEmpty()) MsgDevice.recent.tell(changed)
        return serverId
    }

    private fun putRecent(account: String, view: IMMessageImpl, attachJson: String?, countsUnread: Boolean): Recent {
        val recent = recents.getOrPut(account) { LinkedHashMap() }
                .getOrPut(recentKey(view.sessionId, view.sessionType)) { Recent(RecentContactImpl(view.sessionId, view.sessionType)) }
        setDigest(recent, view, attachJson)
        if (countsUnread) recent.contact.unreadCount++
        return recent
    }

    private fun setDigest(recent: Recent, view: IMMessage?, attachJson: String?) {
        val c = recent.contact
        c.recentMessageId = view?.uuid ?: ""
        c.msgType = view?.msgType ?: MsgTypeEnum.undef
        c.content = view?.content
        if (view != null) c.time = view.time
        recent.attachJson = attachJson
    }

    private fun visible(viewer: String, sessionId: String, type: SessionTypeEnum): List<Stored> {
        val gone = hidden[viewer].orEmpty()
        return sessions[sessionKey(viewer, sessionId, type)].orEmpty().filter { it.msg.uuid !in gone }
    }

    /** A page of the anchor's conversation (types null: all kinds), as the signed-in [viewer] sees it. */
    fun history(viewer: String, anchor: IMMessage, types: List<MsgTypeEnum>?, toTime: Long, direction: QueryDirectionEnum,
                limit: Int, asc: Boolean): List<IMMessage> = synchronized(NimCloud) {
        val all = visible(viewer, anchor.sessionId, anchor.sessionType)
        val at = all.indexOfFirst { it.msg.uuid == anchor.uuid }
        val old = direction == QueryDirectionEnum.QUERY_OLD
        var page = when {
            at >= 0 && old -> all.subList(0, at)
            at >= 0 -> all.subList(at + 1, all.size)
            old && anchor.time == 0L -> all
            old -> all.filter { it.msg.time < anchor.time }
            else -> all.filter { it.msg.time > anchor.time }
        }.filter { s ->
            (types == null || s.msg.msgType in types) &&
                    (toTime <= 0 || (if (old) s.msg.time >= toTime else s.msg.time <= toTime))
        }
        page = if (old) page.takeLast(limit) else page.take(limit)
        page.map { viewOf(it, viewer) }.let { if (asc) it else it.reversed() }
    }

    fun byUuids(viewer: String, uuids: List<String>): List<IMMessage> = synchronized(NimCloud) {
        val gone = hidden[viewer].orEmpty()
        sessions.values.asSequence().flatten()
                .filter { it.msg.uuid in uuids && it.msg.uuid !in gone }
                .filter { s -> s.msg.fromAccount == viewer || viewer in receivers(s.msg.fromAccount ?: "", s.msg.sessionId, s.msg.sessionType) }
                .map { viewOf(it, viewer) }.toList()
    }

    /** [viewer]'s text messages that hold [text] (sessionId null: of every conversation), oldest first. */
    fun search(viewer: String, text: String, sessionId: String?, type: SessionTypeEnum?): List<IMMessage> = synchronized(NimCloud) {
        val gone = hidden[viewer].orEmpty()
        sessions.values.asSequence().flatten()
                .filter { it.msg.msgType == MsgTypeEnum.text && it.msg.content?.contains(text, true) == true && it.msg.uuid !in gone }
                .filter { s -> s.msg.fromAccount == viewer || viewer in receivers(s.msg.fromAccount ?: "", s.msg.sessionId, s.msg.sessionType) }
                .map { viewOf(it, viewer) }
                .filter { sessionId == null || (it.sessionId == sessionId && it.sessionType == type) }
                .sortedBy { it.time }.toList()
    }

    fun recentContacts(account: String): List<RecentContact> = synchronized(NimCloud) {
        recents[account].orEmpty().values.sortedByDescending { it.contact.time }.map { snapshot(it) }
    }

    fun recentContact(account: String, contactId: String, type: SessionTypeEnum): RecentContact? = synchronized(NimCloud) {
        recents[account]?.get(recentKey(contactId, type))?.let { snapshot(it) }
    }

    fun createEmptyRecent(account: String?, contactId: String, type: SessionTypeEnum, tag: Long, time: Long, save: Boolean): RecentContact =
            synchronized(NimCloud) {
                val recent = Recent(RecentContactImpl(contactId, type).apply { this.tag = tag; this.time = time })
                if (save && account != null) recents.getOrPut(account) { LinkedHashMap() }.putIfAbsent(recentKey(contactId, type), recent)
                snapshot(recent)
            }

    fun updateRecent(account: String, contact: RecentContact) {
        val snap = synchronized(NimCloud) {
            val recent = recents.getOrPut(account) { LinkedHashMap() }.getOrPut(recentKey(contact.contactId, contact.sessionType)) {
                Recent(RecentContactImpl(contact.contactId, contact.sessionType).apply { time = contact.time })
            }
            recent.contact.tag = contact.tag
            snapshot(recent)
        }
        MsgDevice.recent.tell(listOf(snap))
    }

    fun totalUnread(account: String): Int = synchronized(NimCloud) { recents[account].orEmpty().values.sumOf { it.contact.unreadCount } }

    fun clearUnread(account: String, contactId: String, type: SessionTypeEnum) {
        val snap = synchronized(NimCloud) {
            recents[account]?.get(recentKey(contactId, type))?.takeIf { it.contact.unreadCount > 0 }
                    ?.let { it.contact.unreadCount = 0; snapshot(it) }
        }
        snap?.let { MsgDevice.recent.tell(listOf(it)) }
    }

    fun clearHistory(account: String, sessionId: String, type: SessionTypeEnum) = synchronized(NimCloud) {
        hidden.getOrPut(account) { mutableSetOf() }.addAll(visible(account, sessionId, type).map { it.msg.uuid })
    }

    fun hide(account: String, msg: IMMessage) {
        val snap = synchronized(NimCloud) {
            hidden.getOrPut(account) { mutableSetOf() }.add(msg.uuid)
            refreshDigest(account, msg)
        }
        snap?.let { MsgDevice.recent.tell(listOf(it)) }
    }

    /** Removes the message for everybody; answers the time of the deletion. */
    fun deleteForAll(account: String, msg: IMMessage): Long {
        val snap = synchronized(NimCloud) {
            val list = sessions[sessionKey(account, msg.sessionId, msg.sessionType)] ?: throw NimFailure(NimCloud.CODE_NOT_FOUND)
            val stored = list.firstOrNull { it.msg.uuid == msg.uuid } ?: throw NimFailure(NimCloud.CODE_NOT_FOUND)
            list.remove(stored)
            val from = stored.msg.fromAccount ?: account
            var mine: RecentContact? = null
            for (a in listOf(from) + receivers(from, stored.msg.sessionId, stored.msg.sessionType)) {
                val view = viewOf(stored, a)
                val s = refreshDigest(a, view)
                if (a == account) mine = s
            }
            mine
        }
        snap?.let { MsgDevice.recent.tell(listOf(it)) }
        return System.currentTimeMillis()
    }

    /** When [msg] was the latest of [account]'s recent contact, shows the latest one left; answers the changed contact. */
    private fun refreshDigest(account: String, msg: IMMessage): RecentContact? {
        val recent = recents[account]?.get(recentKey(msg.sessionId, msg.sessionType)) ?: return null
        if (recent.contact.recentMessageId != msg.uuid) return null
        val last = visible(account, msg.sessionId, msg.sessionType).lastOrNull()
        setDigest(recent, last?.let { viewOf(it, account) }, last?.attachJson)
        return snapshot(recent)
    }

    /** Tells this device's observers of a custom notification when [notification]'s receiver is signed in here. */
    fun notify(to: String, notification: CustomNotification) {
        if (NimCloud.account == to) MsgDevice.customNotification.tell(notification)
    }

    fun reset() = synchronized(NimCloud) {
        nextServerId = 1
        sessions.clear()
        recents.clear()
        hidden.clear()
    }
}
