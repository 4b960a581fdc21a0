package com.normelia.module_im.session.activity

import android.content.Context
import android.content.Intent
import android.view.Menu
import android.view.MenuItem
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.normelia.module_im.R
import com.normelia.module_im.uikit.api.NimUIKit

/**
 * The one-to-one chat with an account, titled with the user's name.
 */
class P2PMessageActivity : BaseMessageActivity() {
    companion object {
        fun start(context: Context, account: String) {
            context.startActivity(Intent(context, P2PMessageActivity::class.java).putExtra(EXTRA_ACCOUNT, account))
        }
    }

    override val sessionType = SessionTypeEnum.P2P

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menu.add(Menu.NONE, R.id.menuChatSettings, Menu.NONE, R.string.chat_settings).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId != R.id.menuChatSettings) return super.onOptionsItemSelected(item)
        AdvancedPersonInfoActivity.start(this, sessionId)
        return true
    }

    override fun sessionTitle(): String = NimUIKit.getUserInfoProvider().getUserInfo(sessionId)?.name ?: sessionId
}
