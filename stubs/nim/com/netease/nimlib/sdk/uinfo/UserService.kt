// Stand-in for the NIM SDK's UserService: only what this app calls.
package com.netease.nimlib.sdk.uinfo

import com.netease.nimlib.sdk.CloudFuture
import com.netease.nimlib.sdk.InvocationFuture
import com.netease.nimlib.sdk.NimCloud
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo
import com.netease.nimlib.sdk.uinfo.model.NimUserInfoImpl

interface UserService {
    /** Changes the given fields of the signed-in user's info; the observers are told. */
    fun updateUserInfo(fields: Map<UserInfoFieldEnum, Any?>): InvocationFuture<Void>

    /** The account's info as this device knows it; null for an unknown account. */
    fun getUserInfo(account: String?): NimUserInfo?

    /** Gets the infos of the known ones of [accounts] from the cloud (signed in only). */
    fun fetchUserInfo(accounts: List<String>): InvocationFuture<List<NimUserInfo>>
}

internal class UserServiceImpl : UserService {
    override fun updateUserInfo(fields: Map<UserInfoFieldEnum, Any?>): InvocationFuture<Void> =
            CloudFuture {
                val info = synchronized(NimCloud) {
                    val account = NimCloud.currentAccount()
                    NimUserInfoImpl(account, NimCloud.userInfos.getOrPut(account) { mutableMapOf() }.apply { putAll(fields) })
                }
                UserInfoUpdates.changed(listOf(info))
                null
            }

    override fun getUserInfo(account: String?): NimUserInfo? = synchronized(NimCloud) {
        account?.let { a -> NimCloud.userInfos[a]?.let { NimUserInfoImpl(a, it) } }
    }

    override fun fetchUserInfo(accounts: List<String>): InvocationFuture<List<NimUserInfo>> = CloudFuture {
        synchronized(NimCloud) {
            NimCloud.currentAccount()
            accounts.mapNotNull { getUserInfo(it) }
        }
    }
}
