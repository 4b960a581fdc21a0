// Stand-in for the NIM cloud's friend relations: who is friends with whom, pending friend requests,
// and whose messages each account has muted.
package com.netease.nimlib.sdk.friend

import android.os.Handler
import android.os.Looper
import com.netease.nimlib.sdk.NimCloud
import com.netease.nimlib.sdk.NimFailure
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.friend.constant.VerifyType
import com.netease.nimlib.sdk.friend.model.AddFriendData
import com.netease.nimlib.sdk.friend.model.Friend
import com.netease.nimlib.sdk.friend.model.FriendChangedNotify
import java.util.concurrent.CopyOnWriteArrayList

object FriendCloud {
    private val friends = mutableMapOf<String, MutableSet<String>>()
    /** For each account, the accounts that asked to become its friend, with their messages. */
    val requests = mutableMapOf<String, MutableMap<String, String?>>()
    private val muted = mutableMapOf<String, MutableSet<String>>()
    internal val observers = CopyOnWriteArrayList<Observer<FriendChangedNotify>>()

    @Synchronized
    fun areFriends(a: String, b: String): Boolean = friends[a]?.contains(b) == true

    @Synchronized
    fun friendsOf(account: String): List<String> = friends[account]?.toList() ?: emptyList()

    internal fun add(me: String, data: AddFriendData) {
        if (!NimCloud.userInfos.containsKey(data.account)) throw NimFailure(NimCloud.CODE_NOT_FOUND)
        when (data.verifyType) {
            VerifyType.DIRECT_ADD -> befriend(me, data.account)
            VerifyType.VERIFY_REQUEST -> synchronized(this) {
                requests.getOrPut(data.account) { mutableMapOf() }[me] = data.msg
            }
        }
    }

    /** [account] accepts the pending request of [from]: both become friends. */
    fun accept(account: String, from: String) {
        synchronized(this) {
            if (requests[account]?.remove(from) == null) throw NimFailure(NimCloud.CODE_NOT_FOUND)
        }
        befriend(account, from)
    }

    /** Makes [a] and [b] friends of each other (as the app's server may, too). */
    fun befriend(a: String, b: String) {
        synchronized(this) {
            friends.getOrPut(a) { mutableSetOf() }.add(b)
            friends.getOrPut(b) { mutableSetOf() }.add(a)
        }
        tell(a, b, added = true)
    }

    internal fun delete(me: String, account: String) {
        synchronized(this) {
            if (friends[me]?.remove(account) != true) throw NimFailure(NimCloud.CODE_NOT_FOUND)
            friends[account]?.remove(me)
        }
        tell(me, account, added = false)
    }

    @Synchronized
    internal fun setNotify(me: String, account: String, notify: Boolean) {
        val set = muted.getOrPut(me) { mutableSetOf() }
        if (notify) set.remove(account) else set.add(account)
    }

    @Synchronized
    internal fun isNotify(me: String, account: String): Boolean = muted[me]?.contains(account) != true

    /** Tells this device's observers when the signed-in account is one of the pair. */
    private fun tell(a: String, b: String, added: Boolean) {
        val other = when (NimCloud.account) {
            a -> b
            b -> a
            else -> return
        }
        val notify = if (added) FriendChangedNotify(listOf(Friend(other)), emptyList())
        else FriendChangedNotify(emptyList(), listOf(other))
        Handler(Looper.getMainLooper()).post { observers.forEach { it.onEvent(notify) } }
    }

    @Synchronized
    fun reset() {
        friends.clear()
        requests.clear()
        muted.clear()
        observers.clear()
    }
}
