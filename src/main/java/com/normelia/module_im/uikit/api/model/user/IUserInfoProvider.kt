package com.normelia.module_im.uikit.api.model.user

import com.netease.nimlib.sdk.uinfo.model.NimUserInfo
import com.normelia.module_im.uikit.api.model.SimpleCallback

/**
 * The NIM user infos that the UIKit's screens show.
 */
interface IUserInfoProvider {
    /** The account's info as this device knows it, or null. */
    fun getUserInfo(account: String?): NimUserInfo?

    /** Gets the account's info from the cloud and answers on the main thread. */
    fun getUserInfoAsync(account: String?, callback: SimpleCallback<in NimUserInfo>)

    /** The infos this device knows of [accounts]. */
    fun getUserInfo(accounts: List<String>): List<NimUserInfo>

    /** Gets the infos of [accounts] from the cloud and answers on the main thread. */
    fun getUserInfoAsync(accounts: List<String>, callback: SimpleCallback<in List<NimUserInfo>>)
}
