// Stand-in for the NIM SDK's FriendChangedNotify: friends added or removed for the signed-in account.
package com.netease.nimlib.sdk.friend.model

class FriendChangedNotify(val addedOrUpdatedFriends: List<Friend>, val deletedFriends: List<String>)
