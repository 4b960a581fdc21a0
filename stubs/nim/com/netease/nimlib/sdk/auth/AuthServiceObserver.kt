// Stand-in for the NIM SDK's AuthServiceObserver: the online-status observers.
package com.netease.nimlib.sdk.auth

import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.StatusCode

interface AuthServiceObserver {
    /** Adds ([register] true) or removes an observer of this device's online status. */
    fun observeOnlineStatus(observer: Observer<in StatusCode>, register: Boolean)

    /** Adds or removes an observer of the account's other signed-in devices (told the whole list). */
    fun observeOtherClients(observer: Observer<in List<OnlineClient>>, register: Boolean)
}

internal class AuthServiceObserverImpl : AuthServiceObserver {
    override fun observeOnlineStatus(observer: Observer<in StatusCode>, register: Boolean) {
        if (register) OnlineStatus.observers.addIfAbsent(observer) else OnlineStatus.observers.remove(observer)
    }

    override fun observeOtherClients(observer: Observer<in List<OnlineClient>>, register: Boolean) {
        if (register) OnlineStatus.otherClientObservers.addIfAbsent(observer) else OnlineStatus.otherClientObservers.remove(observer)
    }
}
