/*
 * Fetches the records for the messages' server ids from the common repository in one query and
 * writes their counts into the matching messages; the same list is returned.
 */
package com.normelia.module_im.main.panel

import com.netease.nimlib.sdk.msg.model.IMMessage
import com.normelia.module.common.repository.CommRepository

// Attaches the processed/untreated counts of the matching message records as local extension
internal suspend fun packMessageWithRecords(msgs: MutableList<IMMessage>): MutableList<IMMessage> {
    val ids = msgs.map { it.serverId }
    val records = CommRepository.queryMessageRecordsByIds(ids)
    records?.forEach { record ->
        msgs.forEach { msg ->
            if (record.msgId == msg.serverId) {
                // This replaces any existing local extension instead of merging into it, and when
                // several records share an id, the last one wins.
                msg.localExtension = mutableMapOf<String, Any>(
                    "processed" to record.processed,
                    "untreated" to record.untreated
                )
            }
        }
    }
    return msgs
}
