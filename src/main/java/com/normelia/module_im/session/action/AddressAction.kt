/*
 * Input-panel action that opens the class address book for the current team chat: it looks up the
 * cached team for the container account, parses its extServer JSON into ExtServer, and routes with
 * the class GUID.
 */
package com.normelia.module_im.session.action

import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.Gson
import com.normelia.module_im.R
import com.normelia.module_im.session.model.ExtServer
import com.normelia.module_im.uikit.business.session.actions.BaseAction
import com.normelia.module_im.uikit.impl.cache.TeamDataCache

/**
 * 班级通讯录
 */
class AddressAction : BaseAction(R.drawable.im_action_address_book, R.string.main_class_address_book) {

    override fun onClick() {

        val team = TeamDataCache.getInstance().getTeamById(container.account)

        team?.let {
            var extServer: ExtServer? = null
            try {
                // Parse failures are caught and leave extServer null, so the click then does
                // nothing.
                extServer = Gson().fromJson(it.extServer, ExtServer::class.java)
            } catch (e: Exception) {
            }
            if (extServer != null) {
                ARouter.getInstance()
                    .build("/im/AddressBook")
                    .withString("key_class_id", extServer.classGuid)
                    .withBoolean("key_is_address_book", true)
                    .navigation()
            }
        }
    }
}
