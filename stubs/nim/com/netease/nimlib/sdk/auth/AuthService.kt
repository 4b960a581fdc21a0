// Stand-in for the NIM SDK's AuthService: signing in and out of the cloud stand-in (NimCloud).
package com.netease.nimlib.sdk.auth

import com.netease.nimlib.sdk.AbortableFuture
import com.netease.nimlib.sdk.CloudFuture
import com.netease.nimlib.sdk.NimCloud
import com.netease.nimlib.sdk.NimFailure
import com.netease.nimlib.sdk.StatusCode

interface AuthService {
    /** Signs in; fails with 302 unless the cloud has the account with that token. */
    fun login(info: LoginInfo): AbortableFuture<LoginInfo>

    fun logout()

    /** The ClientType of the device whose sign-in kicked this one out; 0 if none did. */
    val kickedClientType: Int
}

internal class AuthServiceImpl : AuthService {
    override fun login(info: LoginInfo): AbortableFuture<LoginInfo> = CloudFuture {
        if (!OnlineStatus.signIn(info)) throw NimFailure(NimCloud.CODE_WRONG_TOKEN)
        OnlineStatus.change(StatusCode.LOGINED)
        info
    }

    override fun logout() {
        NimCloud.account = null
        OnlineStatus.change(StatusCode.LOGOUT)
    }

    override val kickedClientType: Int get() = OnlineStatus.kickedClientType
}
