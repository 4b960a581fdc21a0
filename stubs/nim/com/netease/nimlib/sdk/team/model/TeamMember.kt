// Stand-in for the NIM SDK's TeamMember: one account's membership of a team.
package com.netease.nimlib.sdk.team.model

import com.netease.nimlib.sdk.team.constant.TeamMemberType
import java.io.Serializable

interface TeamMember : Serializable {
    val tid: String
    val account: String
    val type: TeamMemberType
    val teamNick: String?
}

internal data class TeamMemberImpl(
        override val tid: String,
        override val account: String,
        override val type: TeamMemberType,
        override val teamNick: String?
) : TeamMember
