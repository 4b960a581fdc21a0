// Stand-in for the NIM SDK's MsgDirectionEnum: sent (Out) or received (In) by the signed-in account.
package com.netease.nimlib.sdk.msg.constant

enum class MsgDirectionEnum {
    Out, In
}
