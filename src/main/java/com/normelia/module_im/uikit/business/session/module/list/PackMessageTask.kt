/*
 * Fetches processing records for a batch of messages by server id and stores each matching
 * record's processed and untreated values in that message's local extension.
 */
package com.normelia.module_im.uikit.business.session.module.list

import com.netease.nimlib.sdk.msg.model.IMMessage
import com.normelia.module.common.repository.CommRepository

/**
 * 按服务端消息 id 查询处理记录，并写入消息的本地扩展字段
 */
internal class PackMessageTask(private val messages: MutableList<IMMessage>) {
    suspend fun run(): MutableList<IMMessage> {
        val ids = arrayListOf<Long>()
        messages.forEach {
            ids.add(it.serverId)
        }
        val records = CommRepository.queryMessageRecordsByIds(ids)
        // Null records leaves messages unchanged; every record is checked against every message.
        records?.forEach {
            messages.forEach { msg ->
                if (it.msgId == msg.serverId) {
                    val localExt = mutableMapOf<String, Any>().apply {
                        put("processed", it.processed)
                        put("untreated", it.untreated)
                    }
                    // Overwrites any existing local extension.
                    msg.localExtension = localExt
                }
            }
        }
        return messages
    }
}
