// Stand-in for the NIM cloud's team message receipts: for each team message that asks for one, the
// members it reached and those of them who have read it; tells the sender's device of each new reader.
package com.netease.nimlib.sdk.msg

import com.netease.nimlib.sdk.NimCloud
import com.netease.nimlib.sdk.NimFailure
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.TeamMessageReceipt
import com.netease.nimlib.sdk.msg.model.TeamMsgAckInfo

internal object TeamReceipts {
    private class Receipt(val teamId: String, val sender: String?, val readers: List<String>) {
        val read = LinkedHashSet<String>()
    }

    /** By message uuid. */
    private val receipts = mutableMapOf<String, Receipt>()

    /** [msg] asks for receipts: its readers are the team's members (but the sender) when it is sent. */
    fun sent(msg: IMMessage) = synchronized(NimCloud) {
        receipts[msg.uuid] = Receipt(msg.sessionId, msg.fromAccount,
                NimCloud.teamMembers[msg.sessionId].orEmpty().filter { it != msg.fromAccount })
    }

    /** [account] has read [msg]: the sender's device is told (a second receipt changes nothing). */
    fun read(account: String, msg: IMMessage) {
        val (sender, event) = synchronized(NimCloud) {
            val receipt = receipts[msg.uuid] ?: throw NimFailure(NimCloud.CODE_NOT_FOUND)
            if (account !in receipt.readers || !receipt.read.add(account)) return
            receipt.sender to TeamMessageReceipt(msg.uuid)
        }
        if (NimCloud.account == sender) MsgDevice.teamReceipt.tell(listOf(event))
    }

    fun hasRead(account: String, uuid: String): Boolean = synchronized(NimCloud) { receipts[uuid]?.read?.contains(account) == true }

    /** Who has read the message and who has not, or null when it asks for no receipts. */
    fun info(uuid: String): TeamMsgAckInfo? = synchronized(NimCloud) {
        receipts[uuid]?.let { r -> TeamMsgAckInfo(r.teamId, r.read.toMutableList(), r.readers.filter { it !in r.read }.toMutableList()) }
    }

    fun reset() = synchronized(NimCloud) { receipts.clear() }
}
