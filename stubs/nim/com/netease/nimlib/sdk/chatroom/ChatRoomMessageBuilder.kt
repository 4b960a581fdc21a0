// Stand-in for the NIM SDK's ChatRoomMessageBuilder: makes the chat-room messages this device sends.
package com.netease.nimlib.sdk.chatroom

import com.netease.nimlib.sdk.NimCloud
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessageImpl
import com.netease.nimlib.sdk.msg.MessageCloud
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import java.io.File

object ChatRoomMessageBuilder {
    @JvmStatic
    fun createChatRoomImageMessage(roomId: String, file: File, displayName: String?): ChatRoomMessage =
            ChatRoomMessageImpl(MessageCloud.newUuid(), roomId, MsgTypeEnum.image, System.currentTimeMillis(), NimCloud.account).also {
                it.attachment = ImageAttachment(file, displayName)
            }
}
