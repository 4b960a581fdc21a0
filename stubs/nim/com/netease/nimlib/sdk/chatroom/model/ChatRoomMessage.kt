// Stand-in for the NIM SDK's ChatRoomMessage: a message of a chat room.
package com.netease.nimlib.sdk.chatroom.model

import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.IMMessageImpl

interface ChatRoomMessage : IMMessage

internal class ChatRoomMessageImpl(uuid: String, roomId: String, msgType: MsgTypeEnum, time: Long, fromAccount: String?) :
        IMMessageImpl(uuid, roomId, SessionTypeEnum.ChatRoom, msgType, time, fromAccount), ChatRoomMessage
