// Stand-in for the NIM SDK's AuthServiceObserver: the online-status observers.
package com.netease.nimlib.sdk.auth

import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.StatusCode

interface AuthServiceObserver {
    /** Adds ([register] true) or removes an observer of this device's online status. */
    fun observeOnlineStatus(observer: Observer<in StatusCode>, register: Boolean)
}

internal class AuthServiceObserverImpl : AuthServiceObserver {
    override fun observeOnlineStatus(observer: Observer<in StatusCode>, register: Boolean) {
        if (register) OnlineStatus.observers.addIfAbsent(observer) else OnlineStatus.observers.remove(observer)
    }
}
