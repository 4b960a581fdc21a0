package com.normelia.module_im.session.activity

import android.content.Context
import android.content.Intent
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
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

    override fun openSettings() = AdvancedPersonInfoActivity.start(this, sessionId)

    override fun sessionTitle(): String = NimUIKit.getUserInfoProvider().getUserInfo(sessionId)?.name ?: sessionId
}
