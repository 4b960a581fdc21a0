package com.normelia.module_im.session.activity

import android.content.Context
import android.content.Intent
import android.view.Menu
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.team.TeamService
import com.normelia.module_im.R
import com.normelia.module_im.main.activity.TeacherMessageActivity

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

    /** Beside 聊天设置, the menu has 教师发言: the team's teachers-only view. */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menu.add(Menu.NONE, R.id.menuTeacherMessage, Menu.NONE, R.string.teacher_message)
            .setOnMenuItemClickListener { TeacherMessageActivity.start(this, sessionId); true }
        return true
    }

    override fun openSettings() = AdvancedTeamInfoActivity.start(this, sessionId)

    override fun sessionTitle(): String = NIMClient.getService(TeamService::class.java).queryTeamBlock(sessionId)?.name ?: sessionId
}
