// Stand-in for the NIM SDK's FriendService: the signed-in account's friends and their message
// notification switch, kept in FriendCloud.
package com.netease.nimlib.sdk.friend

import com.netease.nimlib.sdk.CloudFuture
import com.netease.nimlib.sdk.InvocationFuture
import com.netease.nimlib.sdk.NimCloud
import com.netease.nimlib.sdk.friend.model.AddFriendData
import com.netease.nimlib.sdk.friend.model.Friend

interface FriendService {
    fun isMyFriend(account: String?): Boolean
    /** Adds directly, or sends a request the other account has to accept (FriendCloud.accept). */
    fun addFriend(data: AddFriendData): InvocationFuture<Void>
    fun deleteFriend(account: String?): InvocationFuture<Void>
    val friends: List<Friend>
    /** Turns on or off the notifications of new messages from [account]. */
    fun setMessageNotify(account: String?, notify: Boolean): InvocationFuture<Void>
    fun isNeedMessageNotify(account: String?): Boolean
}

internal class FriendServiceImpl : FriendService {
    override fun isMyFriend(account: String?): Boolean {
        val me = NimCloud.account ?: return false
        return account != null && FriendCloud.areFriends(me, account)
    }

    override fun addFriend(data: AddFriendData): InvocationFuture<Void> = CloudFuture {
        FriendCloud.add(NimCloud.currentAccount(), data)
        null
    }

    override fun deleteFriend(account: String?): InvocationFuture<Void> = CloudFuture {
        FriendCloud.delete(NimCloud.currentAccount(), account ?: throw com.netease.nimlib.sdk.NimFailure(NimCloud.CODE_NOT_FOUND))
        null
    }

    override val friends: List<Friend>
        get() = NimCloud.account?.let { me -> FriendCloud.friendsOf(me).map { Friend(it) } } ?: emptyList()

    override fun setMessageNotify(account: String?, notify: Boolean): InvocationFuture<Void> = CloudFuture {
        FriendCloud.setNotify(NimCloud.currentAccount(), account ?: throw com.netease.nimlib.sdk.NimFailure(NimCloud.CODE_NOT_FOUND), notify)
        null
    }

    override fun isNeedMessageNotify(account: String?): Boolean {
        val me = NimCloud.account ?: return true
        return account == null || FriendCloud.isNotify(me, account)
    }
}
