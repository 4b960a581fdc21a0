// Stand-in for the NIM cloud: the accounts, user infos and teams that the SDK stand-in works on.
package com.netease.nimlib.sdk

import com.netease.nimlib.sdk.team.constant.TeamFieldEnum
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum

object NimCloud {
    const val CODE_NOT_LOGGED_IN = 1000
    const val CODE_NOT_FOUND = 404

    /** The account signed in on this device, or null. */
    @Volatile var account: String? = null

    val userInfos = mutableMapOf<String, MutableMap<UserInfoFieldEnum, Any?>>()
    val teams = mutableMapOf<String, MutableMap<TeamFieldEnum, Any?>>()

    fun currentAccount(): String = account ?: throw NimFailure(CODE_NOT_LOGGED_IN)

    /** Forgets everything, as a new cloud. */
    @Synchronized
    fun reset() {
        account = null
        userInfos.clear()
        teams.clear()
    }
}
