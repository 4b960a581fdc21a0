// Stand-in for the NIM cloud: the accounts, user infos and teams that the SDK stand-in works on.
package com.netease.nimlib.sdk

import com.netease.nimlib.sdk.auth.OnlineStatus
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum
import com.netease.nimlib.sdk.uinfo.UserInfoUpdates
import com.netease.nimlib.sdk.uinfo.constant.GenderEnum
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum

object NimCloud {
    const val CODE_NOT_LOGGED_IN = 1000
    const val CODE_NOT_FOUND = 404
    const val CODE_WRONG_TOKEN = 302

    /** The account signed in on this device, or null. */
    @Volatile var account: String? = null

    /** The token each registered account signs in with. */
    val tokens = mutableMapOf<String, String>()
    val userInfos = mutableMapOf<String, MutableMap<UserInfoFieldEnum, Any?>>()
    val teams = mutableMapOf<String, MutableMap<TeamFieldEnum, Any?>>()
    /** The member accounts of each team. */
    val teamMembers = mutableMapOf<String, MutableList<String>>()
    /** Each account's push settings (MixPushService). */
    val pushEnabled = mutableMapOf<String, Boolean>()
    val pushShowNoDetail = mutableMapOf<String, Boolean>()

    fun currentAccount(): String = account ?: throw NimFailure(CODE_NOT_LOGGED_IN)

    /** Creates (or replaces) an account, as the app's server does through the NIM server API. */
    @Synchronized
    fun registerUser(account: String, token: String, name: String, avatar: String, extensionJson: String,
                     gender: GenderEnum = GenderEnum.UNKNOWN) {
        tokens[account] = token
        userInfos[account] = mutableMapOf(UserInfoFieldEnum.Name to name, UserInfoFieldEnum.AVATAR to avatar,
                UserInfoFieldEnum.EXTEND to extensionJson, UserInfoFieldEnum.GENDER to gender.value)
    }

    /** Creates (or replaces) a team with its members; extServer is the server's own JSON. */
    @Synchronized
    fun registerTeam(teamId: String, name: String, members: List<String>, extServer: String) {
        teams[teamId] = mutableMapOf(TeamFieldEnum.Name to name, TeamFieldEnum.Ext_Server_Only to extServer)
        teamMembers[teamId] = members.toMutableList()
    }

    /**
     * Another device of [clientType] (see ClientType) signs in as [account]: if that account is
     * signed in here, this device is signed out and told KICKOUT.
     */
    fun kick(account: String, clientType: Int) {
        synchronized(this) {
            if (this.account != account) return
            this.account = null
        }
        OnlineStatus.kicked(clientType)
    }

    /** Forgets everything, as a new cloud (and a device that has not signed in or observed yet). */
    @Synchronized
    fun reset() {
        account = null
        tokens.clear()
        userInfos.clear()
        teams.clear()
        teamMembers.clear()
        pushEnabled.clear()
        pushShowNoDetail.clear()
        OnlineStatus.reset()
        UserInfoUpdates.observers.clear()
    }
}
