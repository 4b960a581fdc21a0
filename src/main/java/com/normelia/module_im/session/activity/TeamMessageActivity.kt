package com.normelia.module_im.session.activity

import android.content.Context
import android.content.Intent
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.team.TeamService

/**
 * The chat of a team, titled with the team's name.
 */
class TeamMessageActivity : BaseMessageActivity() {
    companion object {
        fun start(context: Context, tid: String) {
            context.startActivity(Intent(context, TeamMessageActivity::class.java).putExtra(EXTRA_ACCOUNT, tid))
        }
    }

    override val sessionType = SessionTypeEnum.Team

    override fun sessionTitle(): String = NIMClient.getService(TeamService::class.java).queryTeamBlock(sessionId)?.name ?: sessionId
}
