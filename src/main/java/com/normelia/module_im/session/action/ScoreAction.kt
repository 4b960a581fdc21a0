/*
 * Input-panel action for class scores: it routes to the online homework screen with isHomework
 * false, the class GUID from the team's extServer JSON, and schoolId.
 */
package com.normelia.module_im.session.action

import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.Gson
import com.normelia.module.common.utils.schoolId
import com.normelia.module_im.R
import com.normelia.module_im.session.model.ExtServer
import com.normelia.module_im.uikit.business.session.actions.BaseAction
import com.normelia.module_im.uikit.impl.cache.TeamDataCache

/**
 * 班级成绩
 */
class ScoreAction : BaseAction(R.drawable.im_action_score, R.string.main_class_scores) {

    override fun onClick() {

        val team = TeamDataCache.getInstance().getTeamById(container.account)

        team?.let {
            var extServer: ExtServer? = null
            try {
                // Parse errors are caught and leave extServer null, so navigation is skipped
                // silently.
                extServer = Gson().fromJson(team.extServer, ExtServer::class.java)
            } catch (e: Exception) {
            }

            if (extServer != null) {
                // This shares HomeworkAction's route; only the isHomework flag differs between the
                // two.
                ARouter.getInstance()
                    .build("/class/OnlineHomework")
                    .withBoolean("isHomework", false)
                    .withString("key_class_id", extServer.classGuid)
                    .withLong("key_school_id", schoolId)
                    .navigation()
            }
        }

    }
}
