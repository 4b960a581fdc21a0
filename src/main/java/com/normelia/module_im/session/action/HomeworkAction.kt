/*
 * Input-panel action for class homework: the cached team's extServer JSON is parsed to ExtServer,
 * and its class GUID plus the shared schoolId are routed to the online homework screen.
 */
package com.normelia.module_im.session.action

import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.Gson
import com.normelia.module.common.base.BaseApplication
import com.normelia.module.common.utils.schoolId
import com.normelia.module_im.R
import com.normelia.module_im.session.model.ExtServer
import com.normelia.module_im.uikit.business.session.actions.BaseAction
import com.normelia.module_im.uikit.common.ToastHelper
import com.normelia.module_im.uikit.impl.cache.TeamDataCache

/**
 * 班级作业
 */
class HomeworkAction : BaseAction(R.drawable.im_action_homework, R.string.main_class_homework) {

    override fun onClick() {

        // If no team is cached for this account, the click does nothing and shows no toast.
        val team = TeamDataCache.getInstance().getTeamById(container.account)

        team?.let {
            var extServer: ExtServer? = null
            try {
                extServer = Gson().fromJson(team.extServer, ExtServer::class.java)
            } catch (e: Exception) {
            }
            if (extServer != null) {
                // isHomework true is the only difference from ScoreAction, which uses the same
                // route.
                ARouter.getInstance()
                    .build("/class/OnlineHomework")
                    .withBoolean("isHomework", true)
                    .withString("key_class_id", extServer.classGuid)
                    .withLong("key_school_id", schoolId)
                    .navigation()
            } else {
                // Reached when parsing failed or gave null; only this action shows the user a
                // toast.
                ToastHelper.showToast(BaseApplication.context, "该群不能发布作业")
            }


        }


    }
}
