// Stand-in for the NIM SDK's MixPushService: the signed-in account's push settings, kept in the cloud.
package com.netease.nimlib.sdk.mixpush

import com.netease.nimlib.sdk.CloudFuture
import com.netease.nimlib.sdk.InvocationFuture
import com.netease.nimlib.sdk.NimCloud

interface MixPushService {
    /** Turns the pushes to this account on or off. */
    fun enable(enable: Boolean): InvocationFuture<Void>

    /** Pushes say only that a message came, not what it says. */
    fun isPushShowNoDetail(): Boolean

    fun setPushShowNoDetail(showNoDetail: Boolean): InvocationFuture<Void>
}

internal class MixPushServiceImpl : MixPushService {
    override fun enable(enable: Boolean): InvocationFuture<Void> = CloudFuture {
        synchronized(NimCloud) { NimCloud.pushEnabled[NimCloud.currentAccount()] = enable }
        null
    }

    override fun isPushShowNoDetail(): Boolean =
            synchronized(NimCloud) { NimCloud.account?.let { NimCloud.pushShowNoDetail[it] } ?: false }

    override fun setPushShowNoDetail(showNoDetail: Boolean): InvocationFuture<Void> = CloudFuture {
        synchronized(NimCloud) { NimCloud.pushShowNoDetail[NimCloud.currentAccount()] = showNoDetail }
        null
    }
}
