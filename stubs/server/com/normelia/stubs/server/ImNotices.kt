// Stand-in for the school's REST server: what it tells the app's users through NIM (NimCloud) when
// homework, notices, leave requests and scores change: custom notifications {"type", "data"} and the
// cards (custom messages) of the class team or the P2P conversation.
package com.normelia.stubs.server

import com.netease.nimlib.sdk.NimCloud
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.normelia.module.common.model.CustomMsgModel
import com.normelia.module.common.model.MessageRecord
import com.normelia.module.common.model.MsgDataModel

/** The custom notification types (CustomMsgModel.type). */
internal object ImType {
    const val HOMEWORK = 1
    const val NOTIFY = 2
    const val LEAVE = 3
    const val SCORE = 4
    const val MESSAGE_RECORD = 5
}

/** The state labels of CustomMsgEnum. */
internal object ImState {
    const val CREATE = "新增"
    const val DELETE = "删除"
    const val UPDATE = "修改"
    const val STATUS_CHANGE = "状态变更"
}

/** The card types of the app's custom attachments. */
internal object CardType {
    const val HOMEWORK = 1
    const val NOTIFY = 2
    const val LEAVE = 20
    const val SCORE = 21
}

/** Sends each of [accounts] (once) the notification {type, data}; [data] may depend on the account. */
internal fun notifyAccounts(accounts: Collection<String>, type: Int, data: (String) -> MsgDataModel) {
    for (account in accounts.distinct()) {
        NimCloud.sendCustomNotification(account, gson.toJson(CustomMsgModel(type, data(account))))
    }
}

/** Sends a card {type, data} as [from]'s custom message; answers its serverId. */
internal fun sendCard(from: String, sessionId: String, sessionType: SessionTypeEnum, type: Int, data: Map<String, Any?>): Long =
        NimCloud.sendCustomMessage(from, sessionId, sessionType, gson.toJson(mapOf("type" to type, "data" to data)))

/**
 * The card [msgId]'s handled counts changed: stores them as [owner]'s message record and sends the
 * type-5 notification, which the app keeps for the card's progress.
 */
internal fun Call.cardCounts(owner: String, msgId: Long, processed: Int, untreated: Int) {
    if (msgId == 0L) return
    val record = MessageRecord(msgId, processed, untreated)
    store.putMessageRecord(owner, record)
    notifyAccounts(listOf(owner), ImType.MESSAGE_RECORD) { MsgDataModel(messageRecordVO = record) }
}

/** The parents of the student [studentGuid]. */
internal fun Roster.parentsOf(studentGuid: String): List<Person> = parents.filter { studentGuid in it.studentGuids }
