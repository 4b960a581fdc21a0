// Stand-in for the NIM SDK's SessionTypeEnum: the kinds of conversation.
package com.netease.nimlib.sdk.msg.constant

import java.io.Serializable

/**
 * Lacks System, unlike the SDK's SessionTypeEnum.
 */
enum class SessionTypeEnum : Serializable {
    None, P2P, Team, SUPER_TEAM, ChatRoom
}
