/*
 * Holds UserInfoObservers and attaches nimObserver to UserServiceObserve only when the list goes
 * from empty to non-empty, detaching it when the list empties again. Every change, whether it
 * comes from NIM or from a direct call to notifyUserInfoChanged, is posted to the main thread and
 * reaches each observer as a list of accounts.
 */
package com.normelia.module_im.uikit.api.model.user

import android.os.Handler
import android.os.Looper
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.uinfo.UserServiceObserve
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo

/** Tells its observers, on the main thread, which users' infos NIM reports as changed. */
class UserInfoObservable {
    private val observers = ArrayList<UserInfoObserver>()
    /**
     * Observers always run on the main thread, whatever thread reported the change.
     */
    private val handler = Handler(Looper.getMainLooper())

    private val nimObserver = Observer<List<NimUserInfo>> { infos -> notifyUserInfoChanged(infos.map { it.account }) }

    @Synchronized
    fun registerObserver(observer: UserInfoObserver, register: Boolean) {
        // Read before the change, so the SDK is called only on transitions: adding a second
        // observer leaves the SDK registration as it is.
        val hadObservers = observers.isNotEmpty()
        if (register) {
            if (observer !in observers) observers.add(observer)
        } else {
            observers.remove(observer)
        }
        if (hadObservers != observers.isNotEmpty()) {
            NIMClient.getService(UserServiceObserve::class.java).observeUserInfoUpdate(nimObserver, observers.isNotEmpty())
        }
    }

    fun notifyUserInfoChanged(accounts: List<String>) {
        // The copy is taken under the lock when the post runs, not when it is made, so observers
        // registered in between are told too; the callbacks themselves run outside the lock.
        handler.post { synchronized(this) { ArrayList(observers) }.forEach { it.onUserInfoChanged(accounts) } }
    }
}
