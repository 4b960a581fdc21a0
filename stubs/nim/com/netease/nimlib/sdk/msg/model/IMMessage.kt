// Stand-in for the NIM SDK's IMMessage: one message of a conversation, as this device sees it.
package com.netease.nimlib.sdk.msg.model

import com.netease.nimlib.sdk.NimCloud
import com.netease.nimlib.sdk.msg.TeamReceipts
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import java.io.Serializable

interface IMMessage : Serializable {
    /** This message's id on every device. */
    val uuid: String
    /** The cloud's id of a sent message; 0 before it is sent. */
    val serverId: Long
    /** The other account (P2P) or the team id. */
    val sessionId: String
    val sessionType: SessionTypeEnum
    val fromAccount: String?
    val fromNick: String?
    val msgType: MsgTypeEnum
    var content: String?
    var attachment: MsgAttachment?
    val time: Long
    var direct: MsgDirectionEnum
    var attachStatus: AttachStatusEnum
    var localExtension: Map<String, Any>?
    var remoteExtension: Map<String, Any>?

    fun isTheSame(message: IMMessage?): Boolean

    // team message receipts (TeamReceipts)
    /** Asks the team's members for a read receipt (set before sending). */
    fun setMsgAck()
    fun needMsgAck(): Boolean
    /** True once the signed-in account has sent its receipt of this message. */
    fun hasSendAck(): Boolean
    /** How many of the team's members have read (have not read) this message. */
    val teamMsgAckCount: Int
    val teamMsgUnAckCount: Int
}

/** A message as MessageBuilder makes it and the cloud stores it (the cloud hands out copies). */
internal open class IMMessageImpl(
        override val uuid: String,
        override val sessionId: String,
        override val sessionType: SessionTypeEnum,
        override val msgType: MsgTypeEnum,
        override var time: Long,
        override var fromAccount: String?
) : IMMessage {
    override var serverId: Long = 0
    override var fromNick: String? = null
    override var content: String? = null
    override var attachment: MsgAttachment? = null
    override var direct = MsgDirectionEnum.Out
    override var attachStatus = AttachStatusEnum.def
    override var localExtension: Map<String, Any>? = null
    override var remoteExtension: Map<String, Any>? = null

    override fun isTheSame(message: IMMessage?): Boolean = message != null && message.uuid == uuid

    var msgAck = false
    override fun setMsgAck() { msgAck = true }
    override fun needMsgAck(): Boolean = msgAck
    override fun hasSendAck(): Boolean = NimCloud.account?.let { TeamReceipts.hasRead(it, uuid) } ?: false
    override val teamMsgAckCount: Int get() = TeamReceipts.info(uuid)?.ackCount ?: 0
    override val teamMsgUnAckCount: Int get() = TeamReceipts.info(uuid)?.unAckCount ?: 0

    override fun toString() = "IMMessage($uuid, $sessionType $sessionId, $msgType from $fromAccount: $content)"
}
