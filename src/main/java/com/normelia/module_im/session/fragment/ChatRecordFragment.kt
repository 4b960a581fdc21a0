/*
 * Shows the message records of one session, filtered by a keyword published by
 * ChatRecordViewModel. The first keyword builds a P2PMessageListPanelEx over the fragment's view,
 * and each later keyword reloads that same panel. Lifecycle, back and activity-result events are
 * forwarded to the panel. While resumed, the session is registered with the NIM MsgService as the
 * current chatting account, and it is cleared on pause. The ModuleProxy callbacks are mostly
 * empty: sendMessage sends nothing, and long click is enabled.
 */
package com.normelia.module_im.session.fragment

import android.content.Intent
import android.media.AudioManager
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.normelia.module.common.base.BaseFragment
import com.normelia.module_im.R
import com.normelia.module_im.session.panel.P2PMessageListPanelEx
import com.normelia.module_im.session.viewModel.ChatRecordViewModel
import com.normelia.module_im.uikit.business.session.module.Container
import com.normelia.module_im.uikit.business.session.module.ModuleProxy
import kotlinx.android.synthetic.main.im_fragment_chat_record.view.*

class ChatRecordFragment : BaseFragment<ChatRecordViewModel>(), ModuleProxy {

    companion object {

        const val SESSION_ID = "session_id"
        const val SESSION_TYPE = "session_type"

        /**
         * Arguments are read back lazily by sessionId and sessionType, so they must be set before
         * either is first accessed.
         */
        fun newInstance(
            sessionId: String,
            sessionTypeEnum: SessionTypeEnum
        ): ChatRecordFragment {
            return ChatRecordFragment().apply {
                arguments = Bundle().apply {
                    putString(SESSION_ID, sessionId)
                    putSerializable(SESSION_TYPE, sessionTypeEnum)
                }
            }
        }
    }

    // Built on the first keyword, which also first reads sessionId and sessionType and captures
    // the activity current at that moment.
    val container by lazy {
        Container(activity, sessionId, sessionType, this, true)
    }

    val sessionId: String by lazy {
        // A missing argument yields an empty session id.
        arguments?.getString(SESSION_ID) ?: ""
    }

    val sessionType by lazy {
        // A missing or non-SessionTypeEnum argument falls back to P2P.
        arguments?.getSerializable(SESSION_TYPE) as? SessionTypeEnum ?: SessionTypeEnum.P2P
    }

    // Stays null until the first keyword arrives, so every forwarding call before then does
    // nothing.
    protected var messageListPanel: P2PMessageListPanelEx? = null

    override fun getViewModelClass() = ChatRecordViewModel::class.java

    override fun initLayout() = R.layout.im_fragment_chat_record

    override fun initView(savedInstanceState: Bundle?) {
        observe()
    }

    private fun observe() {

        // Bound to the fragment's lifecycle, so keywords are delivered only while it is at least
        // started.
        viewModel.keyWord.observe(this, Observer { keyword ->
            view?.apply {
                // The mask is hidden once any keyword arrives.
                maskView?.visibility = View.GONE
            }
            if (messageListPanel == null) {
                messageListPanel = P2PMessageListPanelEx(
                    container,
                    view,
                    null,
                    false,
                    true,
                    keyword
                )
            } else {
                // Reuses the existing panel with the same container rather than creating a second
                // one.
                messageListPanel?.reload(container, null, keyword)
            }
        })
    }

    fun onBackPressed(): Boolean {
        // Returns false when no panel exists, leaving back handling to the host.
        return messageListPanel?.onBackPressed() ?: false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        messageListPanel?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onPause() {
        super.onPause()
        // Clears the current chatting account so that the session is no longer marked as open
        // while paused.
        NIMClient.getService(MsgService::class.java).setChattingAccount(
            MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None
        )
        messageListPanel?.onPause()
    }

    override fun onResume() {
        super.onResume()
        messageListPanel?.onResume()

        // 设置当前会话
        NIMClient.getService(MsgService::class.java).setChattingAccount(sessionId, sessionType)

        // Volume keys adjust the voice-call stream while this fragment is resumed.
        activity?.volumeControlStream = AudioManager.STREAM_VOICE_CALL
    }

    override fun onDestroy() {
        super.onDestroy()
        messageListPanel?.onDestroy()
    }

    fun refreshMessageList() {
        messageListPanel?.refreshMessageList()
    }

    override fun shouldCollapseInputPanel() {

    }

    override fun initData() {

    }

    override fun onInputPanelExpand() {

    }

    override fun sendMessage(msg: IMMessage?): Boolean {
        // Reports success without sending anything.
        return true
    }

    override fun onItemFooterClick(message: IMMessage?) {

    }

    override fun isLongClickEnabled(): Boolean {
        return true
    }


}
