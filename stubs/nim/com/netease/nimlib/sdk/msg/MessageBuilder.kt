// Stand-in for the NIM SDK's MessageBuilder: makes the messages this device sends (from the signed-in account).
package com.netease.nimlib.sdk.msg

import com.netease.nimlib.sdk.NimCloud
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.IMMessageImpl
import java.io.File

object MessageBuilder {
    internal fun create(sessionId: String, type: SessionTypeEnum, msgType: MsgTypeEnum, time: Long = System.currentTimeMillis()): IMMessageImpl =
            IMMessageImpl(MessageCloud.newUuid(), sessionId, type, msgType, time, NimCloud.account).also {
                it.fromNick = MessageCloud.nickOf(it.fromAccount)
            }

    @JvmStatic
    fun createTextMessage(sessionId: String, sessionType: SessionTypeEnum, text: String?): IMMessage =
            create(sessionId, sessionType, MsgTypeEnum.text).also { it.content = text }

    @JvmStatic
    fun createImageMessage(sessionId: String, sessionType: SessionTypeEnum, file: File, displayName: String?): IMMessage =
            create(sessionId, sessionType, MsgTypeEnum.image).also { it.attachment = ImageAttachment(file, displayName) }

    /** [width] and [height] are not kept: nothing reads them here. */
    @JvmStatic
    @Suppress("UNUSED_PARAMETER")
    fun createVideoMessage(sessionId: String, sessionType: SessionTypeEnum, file: File, duration: Long, width: Int, height: Int,
                           displayName: String?): IMMessage =
            create(sessionId, sessionType, MsgTypeEnum.video).also { it.attachment = VideoAttachment(file, duration, displayName) }

    @JvmStatic
    fun createAudioMessage(sessionId: String, sessionType: SessionTypeEnum, file: File, duration: Long): IMMessage =
            create(sessionId, sessionType, MsgTypeEnum.audio).also { it.attachment = AudioAttachment(file, duration) }

    /** A message that is never sent, to anchor a history query at [time] (0: the newest end). */
    @JvmStatic
    fun createEmptyMessage(sessionId: String, sessionType: SessionTypeEnum, time: Long): IMMessage =
            create(sessionId, sessionType, MsgTypeEnum.undef, time)
}
