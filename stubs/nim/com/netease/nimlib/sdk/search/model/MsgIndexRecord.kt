// Stand-in for the NIM SDK's MsgIndexRecord: one hit of the full-text message search.
package com.netease.nimlib.sdk.search.model

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import java.io.Serializable

/**
 * The messages of one conversation that hold [query]: [count] of them, [message] the newest (a
 * search inside one conversation answers one record per message, each with count 1).
 */
class MsgIndexRecord(
        val sessionType: SessionTypeEnum,
        val sessionId: String,
        val message: IMMessage,
        val count: Int,
        val query: String
) : Serializable
