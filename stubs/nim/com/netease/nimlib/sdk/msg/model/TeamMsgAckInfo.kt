// Stand-in for the NIM SDK's TeamMsgAckInfo: who has read a team message and who has not.
package com.netease.nimlib.sdk.msg.model

class TeamMsgAckInfo(
        val teamId: String,
        val ackAccountList: MutableList<String>,
        val unAckAccountList: MutableList<String>
) {
    val ackCount: Int get() = ackAccountList.size
    val unAckCount: Int get() = unAckAccountList.size
}
