// Stand-in for the NIM SDK's MsgTypeEnum: the kinds of message.
package com.netease.nimlib.sdk.msg.constant

/**
 * Lacks location and avchat, unlike the SDK's MsgTypeEnum.
 */
enum class MsgTypeEnum {
    undef, text, image, audio, video, file, notification, tip, custom
}
