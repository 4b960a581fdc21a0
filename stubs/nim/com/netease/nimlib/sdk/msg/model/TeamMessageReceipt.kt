// Stand-in for the NIM SDK's TeamMessageReceipt: a team message's new reader and its counts now.
package com.netease.nimlib.sdk.msg.model

class TeamMessageReceipt(val msgId: String, val newReaderAccount: String, val ackCount: Int, val unAckCount: Int)
