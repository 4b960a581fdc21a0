package com.normelia.module_im.session.activity

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.normelia.module.common.base.BaseActivity
import com.normelia.module.common.base.BaseViewModel
import com.normelia.module_im.R
import com.normelia.module_im.session.SessionHelper
import com.normelia.module_im.uikit.business.session.module.Container
import com.normelia.module_im.uikit.business.session.module.ModuleProxy
import com.normelia.module_im.uikit.business.session.module.input.InputPanel
import com.normelia.module_im.uikit.business.session.module.list.MessageListPanelEx

/**
 * A chat screen: the message list and the input of one session (P2P or team). While it is shown,
 * its session is NIM's chatting account (its messages count no unread, and its unread count is
 * cleared).
 */
abstract class BaseMessageActivity : BaseActivity<BaseViewModel>(), ModuleProxy {
    companion object {
        const val EXTRA_ACCOUNT = "account"
    }

    val sessionId: String by lazy { intent.getStringExtra(EXTRA_ACCOUNT) ?: "" }
    abstract val sessionType: SessionTypeEnum
    private val container by lazy { Container(this, sessionId, sessionType, this, true) }
    lateinit var messageListPanel: MessageListPanelEx
    lateinit var inputPanel: InputPanel

    /** The title: the other user's name or the team's name. */
    abstract fun sessionTitle(): String

    /** The 聊天设置 menu's screen: the person's or the team's chat settings. */
    abstract fun openSettings()

    override fun getViewModelClass(): Class<BaseViewModel> = BaseViewModel::class.java

    override fun initLayout(): Int = R.layout.chat_activity_message

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        val root = window.decorView
        messageListPanel = MessageListPanelEx(container, root)
        inputPanel = InputPanel(container, root, SessionHelper.getActions(sessionId, sessionType))
    }

    override fun initData() {
        title = sessionTitle()
    }

    override fun onResume() {
        super.onResume()
        NIMClient.getService(MsgService::class.java).setChattingAccount(sessionId, sessionType)
    }

    override fun onPause() {
        super.onPause()
        NIMClient.getService(MsgService::class.java).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None)
        inputPanel.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        messageListPanel.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menu.add(Menu.NONE, R.id.menuChatSettings, Menu.NONE, R.string.chat_settings).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId != R.id.menuChatSettings) return super.onOptionsItemSelected(item)
        openSettings()
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        inputPanel.onActivityResult(requestCode, resultCode, data)
    }

    override fun sendMessage(msg: IMMessage?): Boolean {
        msg ?: return false
        if (sessionType == SessionTypeEnum.Team) msg.setMsgAck()   // a team's members send read receipts
        NIMClient.getService(MsgService::class.java).sendMessage(msg, false)
        messageListPanel.onMsgSend(msg)
        return true
    }

    override fun onInputPanelExpand() {
        messageListPanel.scrollToBottom()
    }

    override fun shouldCollapseInputPanel() {
        inputPanel.collapse()
    }

    override fun isLongClickEnabled(): Boolean = true

    /** The read counts of a team message: who has read it. */
    override fun onItemFooterClick(message: IMMessage?) {
        message?.let { AckMsgInfoActivity.start(this, it) }
    }
}
