/*
 * Keeps a list of ContactChangedObserver and listens to FriendServiceObserve only while that list
 * is non-empty. Each friend notification is turned into account lists and handed to every
 * observer.
 */
package com.normelia.module_im.uikit.api.model.contact

import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.friend.FriendServiceObserve
import com.netease.nimlib.sdk.friend.model.FriendChangedNotify

/**
 * Passes the SDK's friend changes on to the UIKit's contact observers.
 */
class ContactChangedObservable {
    private val observers = mutableListOf<ContactChangedObserver>()

    /**
     * Added or updated friends are reduced to their accounts; each observer method is called only
     * when its list has entries.
     */
    private val friendObserver = Observer<FriendChangedNotify> { notify ->
        val added = notify.addedOrUpdatedFriends.map { it.account }
        val deleted = notify.deletedFriends
        // Iterates a copy, so an observer may unregister itself inside its callback.
        observers.toList().forEach {
            if (added.isNotEmpty()) it.onAddedOrUpdatedFriends(added)
            if (deleted.isNotEmpty()) it.onDeletedFriends(deleted)
        }
    }

    /**
     * One lock covers both the list change and the SDK registration that depends on its size.
     */
    @Synchronized
    fun registerObserver(observer: ContactChangedObserver, register: Boolean) {
        if (register) {
            // Registering the same observer twice leaves it in the list once.
            if (observer !in observers) observers.add(observer)
        } else {
            observers.remove(observer)
        }
        // Listens to the SDK only while someone observes.
        NIMClient.getService(FriendServiceObserve::class.java).observeFriendChangedNotify(friendObserver, observers.isNotEmpty())
    }
}
