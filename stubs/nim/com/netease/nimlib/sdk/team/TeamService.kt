// Stand-in for the NIM SDK's TeamService: only what this app calls.
package com.netease.nimlib.sdk.team

import com.netease.nimlib.sdk.CloudFuture
import com.netease.nimlib.sdk.InvocationFuture
import com.netease.nimlib.sdk.NimCloud
import com.netease.nimlib.sdk.NimFailure
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum
import java.io.Serializable

interface TeamService {
    fun updateTeam(teamId: String, field: TeamFieldEnum, value: Serializable?): InvocationFuture<Void>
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
}
