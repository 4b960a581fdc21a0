// Stand-in for the NIM SDK's UserService: only what this app calls.
package com.netease.nimlib.sdk.uinfo

import com.netease.nimlib.sdk.CloudFuture
import com.netease.nimlib.sdk.InvocationFuture
import com.netease.nimlib.sdk.NimCloud
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum

interface UserService {
    /** Changes the given fields of the signed-in user's info. */
    fun updateUserInfo(fields: Map<UserInfoFieldEnum, Any?>): InvocationFuture<Void>
}

internal class UserServiceImpl : UserService {
    override fun updateUserInfo(fields: Map<UserInfoFieldEnum, Any?>): InvocationFuture<Void> =
            CloudFuture {
                synchronized(NimCloud) {
                    NimCloud.userInfos.getOrPut(NimCloud.currentAccount()) { mutableMapOf() }.putAll(fields)
                }
                null
            }
}
