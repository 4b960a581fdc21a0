package com.normelia.module_im.uikit.api.model.contact

import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.friend.FriendService

/**
 * The signed-in account's friends, from the SDK's FriendService.
 */
object ContactProvider {
    /** The accounts of my friends. */
    val userInfoOfMyFriends: List<String>
        get() = NIMClient.getService(FriendService::class.java).friends.map { it.account }
}
