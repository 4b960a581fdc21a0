// Stand-in for the NIM SDK's TeamMessageReceipt: a team message has a new reader.
package com.netease.nimlib.sdk.msg.model

/**
 * Only the id; the SDK's receipt also gives read and unread counts.
 */
class TeamMessageReceipt(val msgId: String)
