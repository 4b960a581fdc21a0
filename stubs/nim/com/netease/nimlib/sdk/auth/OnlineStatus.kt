// Stand-in for the NIM SDK's sign-in state on this device: checks sign-ins against NimCloud and
// tells the online-status observers of each change, on the main thread.
package com.netease.nimlib.sdk.auth

import android.os.Handler
import android.os.Looper
import com.netease.nimlib.sdk.NimCloud
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.StatusCode
import java.util.concurrent.CopyOnWriteArrayList

internal object OnlineStatus {
    val observers = CopyOnWriteArrayList<Observer<in StatusCode>>()
    val otherClientObservers = CopyOnWriteArrayList<Observer<in List<OnlineClient>>>()
    @Volatile var kickedClientType = 0

    /** Signs [info]'s account in on this device when the cloud has it with that token. */
    fun signIn(info: LoginInfo): Boolean = synchronized(NimCloud) {
        val account = info.account ?: return false
        if (NimCloud.tokens[account] == null || NimCloud.tokens[account] != info.token) return false
        NimCloud.account = account
        true
    }

    fun kicked(clientType: Int) {
        kickedClientType = clientType
        change(StatusCode.KICKOUT)
    }

    fun change(status: StatusCode) {
        Handler(Looper.getMainLooper()).post { observers.forEach { it.onEvent(status) } }
        if (status == StatusCode.LOGINED) NimCloud.account?.let { tellOtherClients(it) }
    }

    /** Tells the other-client observers the account's other devices, when it is signed in here and has some. */
    fun tellOtherClients(account: String) {
        val clients: List<OnlineClient> = synchronized(NimCloud) {
            if (NimCloud.account != account) return
            NimCloud.otherClients[account].orEmpty().toList()
        }
        Handler(Looper.getMainLooper()).post { otherClientObservers.forEach { it.onEvent(clients) } }
    }

    fun reset() {
        observers.clear()
        otherClientObservers.clear()
        kickedClientType = 0
    }
}
