// Stand-in for the NIM SDK's ClientType: the kinds of device an account is signed in on.
package com.netease.nimlib.sdk.auth

object ClientType {
    const val Android = 1
    const val iOS = 2
    const val Windows = 4
    const val Web = 16
    const val MAC = 64
}
