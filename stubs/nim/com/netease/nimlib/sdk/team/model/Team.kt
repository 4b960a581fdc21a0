// Stand-in for the NIM SDK's Team: a team as the cloud keeps it.
package com.netease.nimlib.sdk.team.model

import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum
import java.io.Serializable

interface Team : Serializable {
    val id: String
    val name: String?
    val icon: String?
    val creator: String?
    val announcement: String?
    /** The app server's JSON about the team. */
    val extServer: String?
    val messageNotifyType: TeamMessageNotifyTypeEnum
}

internal data class TeamImpl(
        override val id: String,
        override val name: String?,
        override val icon: String?,
        override val creator: String?,
        override val announcement: String?,
        override val extServer: String?,
        override val messageNotifyType: TeamMessageNotifyTypeEnum
) : Team
