// Stand-in for the NIM SDK's AttachStatusEnum: the transfer state of a message's attachment.
package com.netease.nimlib.sdk.msg.constant

/**
 * Has no fail state, unlike the SDK's AttachStatusEnum.
 */
enum class AttachStatusEnum {
    def, transferring, transferred
}
