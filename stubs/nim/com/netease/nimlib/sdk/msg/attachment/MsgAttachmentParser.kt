// Stand-in for the NIM SDK's MsgAttachmentParser: turns a custom message's JSON back into an attachment.
package com.netease.nimlib.sdk.msg.attachment

interface MsgAttachmentParser {
    fun parse(json: String): MsgAttachment?
}
