// Stand-in for the NIM SDK's MsgStatusEnum: a message's sending / reading state.
package com.netease.nimlib.sdk.msg.constant

enum class MsgStatusEnum {
    draft, sending, success, fail, read, unread
}
