// Stand-in for the NIM SDK's Friend: one friend of the signed-in account.
package com.netease.nimlib.sdk.friend.model

class Friend(val account: String)
