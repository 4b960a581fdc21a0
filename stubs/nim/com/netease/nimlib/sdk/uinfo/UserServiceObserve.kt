// Stand-in for the NIM SDK's UserServiceObserve: the observers of user info changes.
package com.netease.nimlib.sdk.uinfo

import android.os.Handler
import android.os.Looper
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo
import java.util.concurrent.CopyOnWriteArrayList

interface UserServiceObserve {
    /** Adds ([register] true) or removes an observer of the user infos that change in the cloud. */
    fun observeUserInfoUpdate(observer: Observer<in List<NimUserInfo>>, register: Boolean)
}

internal class UserServiceObserveImpl : UserServiceObserve {
    override fun observeUserInfoUpdate(observer: Observer<in List<NimUserInfo>>, register: Boolean) {
        if (register) UserInfoUpdates.observers.addIfAbsent(observer) else UserInfoUpdates.observers.remove(observer)
    }
}

/** Tells the observers of each change, on the main thread. */
internal object UserInfoUpdates {
    val observers = CopyOnWriteArrayList<Observer<in List<NimUserInfo>>>()

    fun changed(infos: List<NimUserInfo>) {
        Handler(Looper.getMainLooper()).post { observers.forEach { it.onEvent(infos) } }
    }
}
