// Stand-in for the NIM SDK's TeamService: only what this app calls, on the teams of NimCloud.
package com.netease.nimlib.sdk.team

import com.netease.nimlib.sdk.CloudFuture
import com.netease.nimlib.sdk.DoneFuture
import com.netease.nimlib.sdk.InvocationFuture
import com.netease.nimlib.sdk.NimCloud
import com.netease.nimlib.sdk.NimFailure
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum
import com.netease.nimlib.sdk.team.constant.TeamMemberType
import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum
import com.netease.nimlib.sdk.team.model.Team
import com.netease.nimlib.sdk.team.model.TeamImpl
import com.netease.nimlib.sdk.team.model.TeamMember
import com.netease.nimlib.sdk.team.model.TeamMemberImpl
import java.io.Serializable

interface TeamService {
    fun updateTeam(teamId: String, field: TeamFieldEnum, value: Serializable?): InvocationFuture<Void>

    fun queryTeam(teamId: String): InvocationFuture<Team>

    fun queryTeamBlock(teamId: String): Team?

    /** The signed-in account's teams. */
    fun queryTeamList(): InvocationFuture<List<Team>>

    fun queryTeamListBlock(): List<Team>

    fun queryMemberList(teamId: String): InvocationFuture<List<TeamMember>>
}

internal class TeamServiceImpl : TeamService {
    override fun updateTeam(teamId: String, field: TeamFieldEnum, value: Serializable?): InvocationFuture<Void> =
            CloudFuture {
                synchronized(NimCloud) {
                    val team = NimCloud.teams[teamId] ?: throw NimFailure(NimCloud.CODE_NOT_FOUND)
                    team[field] = value
                }
                null
            }

    override fun queryTeam(teamId: String): InvocationFuture<Team> =
            DoneFuture { queryTeamBlock(teamId) ?: throw NimFailure(NimCloud.CODE_NOT_FOUND) }

    override fun queryTeamBlock(teamId: String): Team? = synchronized(NimCloud) {
        val fields = NimCloud.teams[teamId] ?: return null
        TeamImpl(teamId, fields[TeamFieldEnum.Name] as String?, fields[TeamFieldEnum.ICON] as String?, NimCloud.teamCreators[teamId],
                fields[TeamFieldEnum.Announcement] as String?, fields[TeamFieldEnum.Ext_Server_Only] as String?,
                fields[TeamFieldEnum.Extension] as String?, NimCloud.teamMembers[teamId].orEmpty().size, TeamMessageNotifyTypeEnum.All)
    }

    override fun queryTeamList(): InvocationFuture<List<Team>> = DoneFuture {
        NimCloud.currentAccount()
        queryTeamListBlock()
    }

    override fun queryTeamListBlock(): List<Team> = synchronized(NimCloud) {
        val account = NimCloud.account ?: return emptyList()
        NimCloud.teamMembers.filterValues { account in it }.keys.mapNotNull { queryTeamBlock(it) }
    }

    override fun queryMemberList(teamId: String): InvocationFuture<List<TeamMember>> = DoneFuture {
        synchronized(NimCloud) {
            val members = NimCloud.teamMembers[teamId] ?: throw NimFailure(NimCloud.CODE_NOT_FOUND)
            members.map { TeamMemberImpl(teamId, it, if (it == NimCloud.teamCreators[teamId]) TeamMemberType.Owner else TeamMemberType.Normal, null) }
        }
    }
}
