package com.normelia.module_im.session.activity

import android.content.Context
import android.content.Intent
import android.view.Menu
import android.view.MenuItem
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.team.TeamService
import com.normelia.module_im.R

/**
 * The chat of a team, titled with the team's name.
 */
class TeamMessageActivity : BaseMessageActivity() {
    /** The menu's 教师发言: the team's teachers-only view (beside what onCreateOptionsMenu adds). */
    override fun onPrepareOptionsMenu(menu: android.view.Menu): Boolean {
        if (menu.findItem(com.normelia.module_im.R.id.menuTeacherMessage) == null) {
            menu.add(0, com.normelia.module_im.R.id.menuTeacherMessage, 0, com.normelia.module_im.R.string.teacher_message)
                .setOnMenuItemClickListener { com.normelia.module_im.main.activity.TeacherMessageActivity.start(this, sessionId); true }
        }
        return super.onPrepareOptionsMenu(menu)
    }

    companion object {
        fun start(context: Context, tid: String) {
            context.startActivity(Intent(context, TeamMessageActivity::class.java).putExtra(EXTRA_ACCOUNT, tid))
        }
    }

    override val sessionType = SessionTypeEnum.Team

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menu.add(Menu.NONE, R.id.menuChatSettings, Menu.NONE, R.string.chat_settings).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId != R.id.menuChatSettings) return super.onOptionsItemSelected(item)
        AdvancedTeamInfoActivity.start(this, sessionId)
        return true
    }

    override fun sessionTitle(): String = NIMClient.getService(TeamService::class.java).queryTeamBlock(sessionId)?.name ?: sessionId
}
