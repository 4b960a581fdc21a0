// Stand-in for the NIM SDK's AuthService: signing in and out of the cloud stand-in (NimCloud).
package com.netease.nimlib.sdk.auth

import com.netease.nimlib.sdk.AbortableFuture
import com.netease.nimlib.sdk.CloudFuture
import com.netease.nimlib.sdk.DoneFuture
import com.netease.nimlib.sdk.InvocationFuture
import com.netease.nimlib.sdk.NimCloud
import com.netease.nimlib.sdk.NimFailure
import com.netease.nimlib.sdk.StatusCode

interface AuthService {
    /** Signs in; fails with 302 unless the cloud has the account with that token. */
    fun login(info: LoginInfo): AbortableFuture<LoginInfo>

    fun logout()

    /** Signs the account's other device [client] out. */
    fun kickOtherClient(client: OnlineClient): InvocationFuture<Void>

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

    override fun kickOtherClient(client: OnlineClient): InvocationFuture<Void> = DoneFuture {
        val account = NimCloud.currentAccount()
        synchronized(NimCloud) { NimCloud.otherClients[account]?.removeAll { it.clientType == client.clientType } }
        OnlineStatus.tellOtherClients(account)
        null
    }

    override val kickedClientType: Int get() = OnlineStatus.kickedClientType
}
