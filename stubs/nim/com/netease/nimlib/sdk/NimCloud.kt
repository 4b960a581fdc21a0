// Stand-in for the NIM cloud: the accounts, user infos, teams, other devices, messages (MessageCloud)
// and custom notifications that the SDK stand-in works on.
package com.netease.nimlib.sdk

import com.netease.nimlib.sdk.auth.OnlineClient
import com.netease.nimlib.sdk.auth.OnlineClientImpl
import com.netease.nimlib.sdk.auth.OnlineStatus
import com.netease.nimlib.sdk.friend.FriendCloud
import com.netease.nimlib.sdk.msg.MessageCloud
import com.netease.nimlib.sdk.msg.MsgDevice
import com.netease.nimlib.sdk.msg.TeamReceipts
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.CustomNotification
import com.netease.nimlib.sdk.msg.model.IMMessageImpl
import com.netease.nimlib.sdk.team.TeamCloud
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
    /** The account that created each team (its owner). */
    val teamCreators = mutableMapOf<String, String>()
    /** Each account's devices signed in elsewhere. */
    val otherClients = mutableMapOf<String, MutableList<OnlineClient>>()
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
    fun registerTeam(teamId: String, name: String, members: List<String>, extServer: String, creator: String? = null) {
        teams[teamId] = mutableMapOf(TeamFieldEnum.Name to name, TeamFieldEnum.Ext_Server_Only to extServer)
        teamMembers[teamId] = members.toMutableList()
        (creator ?: members.firstOrNull())?.let { teamCreators[teamId] = it }
    }

    /**
     * Another device of [clientType] (see ClientType) signs in as [account] without kicking this one:
     * when that account is signed in here, the other-client observers are told.
     */
    fun otherClientSignsIn(account: String, clientType: Int, customTag: String? = null) {
        synchronized(this) {
            val clients = otherClients.getOrPut(account) { mutableListOf() }
            clients.removeAll { it.clientType == clientType }
            clients.add(OnlineClientImpl(clientType, customTag, null))
        }
        OnlineStatus.tellOtherClients(account)
    }

    /**
     * The app server sends a custom notification (its [content] JSON) to [toAccount]: this device's
     * observers are told when that account is signed in here.
     */
    fun sendCustomNotification(toAccount: String, content: String) {
        MessageCloud.notify(toAccount, CustomNotification().also { it.content = content })
    }

    /**
     * The app server sends a custom message as [fromAccount] to an account (P2P) or team, with the
     * attachment JSON [attachJson] (receivers parse it with their registered parser). Answers its serverId.
     */
    fun sendCustomMessage(fromAccount: String, sessionId: String, sessionType: SessionTypeEnum, attachJson: String): Long {
        val msg = IMMessageImpl(MessageCloud.newUuid(), sessionId, sessionType, MsgTypeEnum.custom, System.currentTimeMillis(), fromAccount)
        msg.fromNick = MessageCloud.nickOf(fromAccount)
        return MessageCloud.deliver(msg, attachJson)
    }

    /** The app server sends a text message as [fromAccount]. Answers its serverId. */
    fun sendTextMessage(fromAccount: String, sessionId: String, sessionType: SessionTypeEnum, text: String): Long {
        val msg = IMMessageImpl(MessageCloud.newUuid(), sessionId, sessionType, MsgTypeEnum.text, System.currentTimeMillis(), fromAccount)
        msg.fromNick = MessageCloud.nickOf(fromAccount)
        msg.content = text
        return MessageCloud.deliver(msg, null)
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
        teamCreators.clear()
        TeamCloud.reset()
        otherClients.clear()
        MessageCloud.reset()
        TeamReceipts.reset()
        FriendCloud.reset()
        MsgDevice.reset()
        pushEnabled.clear()
        pushShowNoDetail.clear()
        OnlineStatus.reset()
        UserInfoUpdates.observers.clear()
    }
}
