// Stand-in for the NIM SDK's FriendServiceObserve: the observers of the signed-in account's friend changes.
package com.netease.nimlib.sdk.friend

import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.friend.model.FriendChangedNotify

interface FriendServiceObserve {
    fun observeFriendChangedNotify(observer: Observer<FriendChangedNotify>, register: Boolean)
}

internal class FriendServiceObserveImpl : FriendServiceObserve {
    override fun observeFriendChangedNotify(observer: Observer<FriendChangedNotify>, register: Boolean) {
        if (register) FriendCloud.observers.addIfAbsent(observer) else FriendCloud.observers.remove(observer)
    }
}
