/*
 * Input-panel action that opens the class schedule for the current team: the cached team's
 * extServer JSON gives the class GUID, which is sent with the shared schoolId.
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
 * 班级课程表
 */
class ScheduleAction : BaseAction(R.drawable.im_action_schedule, R.string.main_class_schedule) {

    override fun onClick() {

        // container.account is used as the team id; an unknown id yields null and the click does
        // nothing.
        val team = TeamDataCache.getInstance().getTeamById(container.account)

        team?.let {
            var extServer: ExtServer? = null
            try {
                extServer = Gson().fromJson(team.extServer, ExtServer::class.java)
            } catch (e: Exception) {
            }
            // A parse failure or null result also ends the click with no navigation or message.
            if (extServer != null) {
                ARouter.getInstance()
                    .build("/class/Schedule")
                    .withString("key_class_id", extServer.classGuid)
                    .withLong("key_school_id", schoolId).navigation()
            }
        }
    }
}
