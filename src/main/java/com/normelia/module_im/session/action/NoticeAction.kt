/*
 * Input-panel action that opens the notice publisher for the current team, always passing
 * key_from_im and the team id, plus the team type when extServer parses.
 */
package com.normelia.module_im.session.action

import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.Gson
import com.normelia.module_im.R
import com.normelia.module_im.session.model.ExtServer
import com.normelia.module_im.uikit.business.session.actions.BaseAction
import com.normelia.module_im.uikit.impl.cache.TeamDataCache

/**
 * 班级公告
 */
class NoticeAction : BaseAction(R.mipmap.im_session_file, R.string.input_panel_notice) {

    override fun onClick() {

        val team = TeamDataCache.getInstance().getTeamById(container.account)

        team?.let {
            var extServer: ExtServer? = null
            try {
                extServer = Gson().fromJson(team.extServer, ExtServer::class.java)
            } catch (e: Exception) {
            }
            if (extServer != null) {
                // A null team id is sent as an empty string.
                ARouter.getInstance().build("/class/PublishNotify")
                    .withBoolean("key_from_im", true)
                    .withString("key_team_id",team.id?:"")
                    .withString("key_team_type", extServer.type)
                    .navigation()
            } else {

                // Without ExtServer the same route still opens, only without key_team_type, so
                // parse failures do not block the notice screen.
                ARouter.getInstance().build("/class/PublishNotify")
                    .withBoolean("key_from_im", true)
                    .withString("key_team_id",team.id?:"")
                    .navigation()
            }
        }
    }
}
