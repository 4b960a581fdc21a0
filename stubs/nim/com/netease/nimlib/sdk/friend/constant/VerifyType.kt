// Stand-in for the NIM SDK's VerifyType: how a friend is added.
package com.netease.nimlib.sdk.friend.constant

enum class VerifyType {
    /** Both become friends at once. */
    DIRECT_ADD,
    /** A request the other account has to accept. */
    VERIFY_REQUEST
}
