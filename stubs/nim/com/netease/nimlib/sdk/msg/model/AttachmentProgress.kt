// Stand-in for the NIM SDK's AttachmentProgress: how much of a message's attachment has been transferred.
package com.netease.nimlib.sdk.msg.model

class AttachmentProgress(val uuid: String, val transferred: Long, val total: Long)
