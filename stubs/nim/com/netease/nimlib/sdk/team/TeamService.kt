// Stand-in for the NIM SDK's TeamService: only what this app calls, on the teams of NimCloud.
package com.netease.nimlib.sdk.team

import com.netease.nimlib.sdk.CloudFuture
import com.netease.nimlib.sdk.DoneFuture
import com.netease.nimlib.sdk.InvocationFuture
import com.netease.nimlib.sdk.NimCloud
import com.netease.nimlib.sdk.NimFailure
import com.netease.nimlib.sdk.msg.TeamReceipts
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.TeamMsgAckInfo
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum
import com.netease.nimlib.sdk.team.constant.TeamMemberType
import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum
import com.netease.nimlib.sdk.team.model.CreateTeamResult
import com.netease.nimlib.sdk.team.model.Team
import com.netease.nimlib.sdk.team.model.TeamImpl
import com.netease.nimlib.sdk.team.model.TeamMember
import com.netease.nimlib.sdk.team.model.TeamMemberImpl
import java.io.Serializable

/**
 * Serves the app's team calls from the teams kept in NimCloud and the managers and mute sets kept
 * in TeamCloud, not from a server; each change is made while holding the NimCloud lock, and this
 * device's team and member observers are told afterwards, with each Team snapshot showing the
 * signed-in account's own mute setting.
 */
interface TeamService {
    fun updateTeam(teamId: String, field: TeamFieldEnum, value: Serializable?): InvocationFuture<Void>

    fun queryTeam(teamId: String): InvocationFuture<Team>

    fun queryTeamBlock(teamId: String): Team?

    /** The signed-in account's teams. */
    fun queryTeamList(): InvocationFuture<List<Team>>

    fun queryTeamListBlock(): List<Team>

    fun queryMemberList(teamId: String): InvocationFuture<List<TeamMember>>

    fun queryMemberListBlock(teamId: String): List<TeamMember>

    fun queryTeamMemberBlock(teamId: String, account: String): TeamMember?

    /** Creates a team owned by the signed-in account with it and [members]. */
    fun createTeam(fields: Map<TeamFieldEnum, Serializable>, type: TeamTypeEnum, postscript: String?,
                   members: List<String>): InvocationFuture<CreateTeamResult>

    /** Answers the accounts that could not be added. */
    fun addMembers(teamId: String, accounts: List<String>): InvocationFuture<List<String>>

    fun removeMembers(teamId: String, accounts: List<String>): InvocationFuture<Void>

    fun quitTeam(teamId: String): InvocationFuture<Void>

    fun dismissTeam(teamId: String): InvocationFuture<Void>

    fun muteTeam(teamId: String, notifyType: TeamMessageNotifyTypeEnum): InvocationFuture<Void>

    fun addManagers(teamId: String, accounts: List<String>): InvocationFuture<List<TeamMember>>

    fun removeManagers(teamId: String, accounts: List<String>): InvocationFuture<List<TeamMember>>

    /** Who of the team has read [message] (sent asking for receipts) and who has not. */
    fun fetchTeamMessageReceiptDetail(message: IMMessage): InvocationFuture<TeamMsgAckInfo>
}

internal class TeamServiceImpl : TeamService {
    override fun updateTeam(teamId: String, field: TeamFieldEnum, value: Serializable?): InvocationFuture<Void> =
            CloudFuture {
                synchronized(NimCloud) {
                    val team = NimCloud.teams[teamId] ?: throw NimFailure(NimCloud.CODE_NOT_FOUND)
                    TeamCloud.requireManager(teamId)
                    team[field] = value
                }
                TeamCloud.teamChanged(teamId)
                null
            }

    override fun queryTeam(teamId: String): InvocationFuture<Team> =
            DoneFuture { queryTeamBlock(teamId) ?: throw NimFailure(NimCloud.CODE_NOT_FOUND) }

    override fun queryTeamBlock(teamId: String): Team? = team(teamId)

    override fun queryTeamList(): InvocationFuture<List<Team>> = DoneFuture {
        NimCloud.currentAccount()
        queryTeamListBlock()
    }

    override fun queryTeamListBlock(): List<Team> = synchronized(NimCloud) {
        val account = NimCloud.account ?: return emptyList()
        NimCloud.teamMembers.filterValues { account in it }.keys.mapNotNull { queryTeamBlock(it) }
    }

    override fun queryMemberList(teamId: String): InvocationFuture<List<TeamMember>> = DoneFuture {
        synchronized(NimCloud) { TeamCloud.membersOf(teamId).map { member(teamId, it) } }
    }

    override fun queryMemberListBlock(teamId: String): List<TeamMember> = synchronized(NimCloud) {
        NimCloud.teamMembers[teamId].orEmpty().map { member(teamId, it) }
    }

    override fun queryTeamMemberBlock(teamId: String, account: String): TeamMember? = synchronized(NimCloud) {
        if (NimCloud.teamMembers[teamId]?.contains(account) == true) member(teamId, account) else null
    }

    /**
     * This stub ignores type and postscript, so every team comes out the same whatever type is
     * asked for, while the real SDK creates a team of the given type.
     */
    override fun createTeam(fields: Map<TeamFieldEnum, Serializable>, type: TeamTypeEnum, postscript: String?,
                            members: List<String>): InvocationFuture<CreateTeamResult> = CloudFuture {
        val teamId = synchronized(NimCloud) {
            val me = NimCloud.currentAccount()
            val teamId = TeamCloud.newTeamId()
            NimCloud.teams[teamId] = fields.toMutableMap<TeamFieldEnum, Any?>()
            NimCloud.teamMembers[teamId] = (listOf(me) + members.filter { it != me && it in NimCloud.userInfos }).distinct().toMutableList()
            NimCloud.teamCreators[teamId] = me
            teamId
        }
        TeamCloud.teamChanged(teamId)
        CreateTeamResult(team(teamId)!!)
    }

    override fun addMembers(teamId: String, accounts: List<String>): InvocationFuture<List<String>> = CloudFuture {
        val added = synchronized(NimCloud) {
            TeamCloud.requireManager(teamId)
            val members = TeamCloud.membersOf(teamId)
            accounts.filter { it !in members && it in NimCloud.userInfos }.distinct().also { members.addAll(it) }
        }
        TeamCloud.membersChanged(teamId, added)
        accounts.filter { it !in NimCloud.userInfos }
    }

    override fun removeMembers(teamId: String, accounts: List<String>): InvocationFuture<Void> = CloudFuture {
        val team = synchronized(NimCloud) {
            val me = TeamCloud.requireManager(teamId)
            // The owner removes anyone but himself; a manager only ordinary members.
            if (accounts.any { it == me || TeamCloud.isOwner(teamId, it) || (!TeamCloud.isOwner(teamId, me) && TeamCloud.isManager(teamId, it)) }) {
                throw NimFailure(TeamCloud.CODE_NO_PERMISSION)
            }
            val team = team(teamId)!!
            TeamCloud.membersOf(teamId).removeAll(accounts)
            TeamCloud.managers[teamId]?.removeAll(accounts)
            team
        }
        TeamCloud.membersRemoved(teamId, accounts, team)
        null
    }

    override fun quitTeam(teamId: String): InvocationFuture<Void> = CloudFuture {
        val me = NimCloud.currentAccount()
        val team = synchronized(NimCloud) {
            val team = team(teamId) ?: throw NimFailure(NimCloud.CODE_NOT_FOUND)
            val members = TeamCloud.membersOf(teamId)
            members.remove(me)
            TeamCloud.managers[teamId]?.remove(me)
            // An owner who quits hands the team to the member who joined next.
            if (TeamCloud.isOwner(teamId, me)) members.firstOrNull()?.let { NimCloud.teamCreators[teamId] = it }
            team
        }
        TeamCloud.membersRemoved(teamId, listOf(me), team)
        null
    }

    override fun dismissTeam(teamId: String): InvocationFuture<Void> = CloudFuture {
        val me = NimCloud.currentAccount()
        val team = synchronized(NimCloud) {
            val team = team(teamId) ?: throw NimFailure(NimCloud.CODE_NOT_FOUND)
            if (!TeamCloud.isOwner(teamId, me)) throw NimFailure(TeamCloud.CODE_NO_PERMISSION)
            team
        }
        val members = synchronized(NimCloud) { TeamCloud.membersOf(teamId).toList() }
        synchronized(NimCloud) { NimCloud.teamMembers[teamId]?.clear() }
        TeamCloud.membersRemoved(teamId, members, team)
        null
    }

    override fun muteTeam(teamId: String, notifyType: TeamMessageNotifyTypeEnum): InvocationFuture<Void> = CloudFuture {
        synchronized(NimCloud) {
            val me = NimCloud.currentAccount()
            if (me !in TeamCloud.membersOf(teamId)) throw NimFailure(NimCloud.CODE_NOT_FOUND)
            val muted = TeamCloud.muted.getOrPut(teamId) { mutableSetOf() }
            if (notifyType == TeamMessageNotifyTypeEnum.Mute) muted.add(me) else muted.remove(me)
        }
        TeamCloud.teamChanged(teamId)
        null
    }

    override fun addManagers(teamId: String, accounts: List<String>): InvocationFuture<List<TeamMember>> =
            changeManagers(teamId, accounts, true)

    override fun removeManagers(teamId: String, accounts: List<String>): InvocationFuture<List<TeamMember>> =
            changeManagers(teamId, accounts, false)

    private fun changeManagers(teamId: String, accounts: List<String>, add: Boolean): InvocationFuture<List<TeamMember>> = CloudFuture {
        synchronized(NimCloud) {
            if (!TeamCloud.isOwner(teamId, NimCloud.currentAccount())) throw NimFailure(TeamCloud.CODE_NO_PERMISSION)
            val managers = TeamCloud.managers.getOrPut(teamId) { mutableSetOf() }
            accounts.filter { it in TeamCloud.membersOf(teamId) }.forEach { if (add) managers.add(it) else managers.remove(it) }
        }
        TeamCloud.membersChanged(teamId, accounts)
        accounts.map { member(teamId, it) }
    }

    override fun fetchTeamMessageReceiptDetail(message: IMMessage): InvocationFuture<TeamMsgAckInfo> =
            CloudFuture { TeamReceipts.info(message.uuid) ?: throw NimFailure(NimCloud.CODE_NOT_FOUND) }

    companion object {
        /** A snapshot of [teamId] as the signed-in account sees it (its mute setting), or null. */
        fun team(teamId: String): Team? = synchronized(NimCloud) {
            val fields = NimCloud.teams[teamId] ?: return null
            val muted = TeamCloud.muted[teamId]?.contains(NimCloud.account) == true
            TeamImpl(teamId, fields[TeamFieldEnum.Name] as String?, fields[TeamFieldEnum.ICON] as String?, NimCloud.teamCreators[teamId],
                fields[TeamFieldEnum.Announcement] as String?, fields[TeamFieldEnum.Ext_Server_Only] as String?,
                    if (muted) TeamMessageNotifyTypeEnum.Mute else TeamMessageNotifyTypeEnum.All)
        }

        fun member(teamId: String, account: String): TeamMember = TeamMemberImpl(teamId, account, when {
            TeamCloud.isOwner(teamId, account) -> TeamMemberType.Owner
            TeamCloud.isManager(teamId, account) -> TeamMemberType.Manager
            else -> TeamMemberType.Normal
        }, null)
    }
}
