// Stand-in for the NIM SDK's AddFriendData: whom to add, how, and the message sent with a request.
package com.netease.nimlib.sdk.friend.model

import com.netease.nimlib.sdk.friend.constant.VerifyType

class AddFriendData(val account: String, val verifyType: VerifyType, val msg: String?)
