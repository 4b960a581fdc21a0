/*
 * Shows a team chat's message list filtered to a set of teacher accounts, using a
 * MessageListPanelEx built on a Container for the team session. newInstance stores the session id
 * under "account" and the teacher ids in the arguments; initView must read the session id before
 * the lazy container is first used, because the container captures it at that moment. The panel is
 * created once and reloaded on later view creations. A teacher selection from the view model swaps
 * which ids it shows, and the resume/pause callbacks keep the NIM SDK's current chatting account
 * and the panel's state in step with visibility.
 */
package com.normelia.module_im.main.fragment

import android.content.Intent
import android.media.AudioManager
import android.os.Bundle
import androidx.lifecycle.Observer
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.normelia.module.common.base.BaseFragment
import com.normelia.module_im.R
import com.normelia.module_im.main.panel.MessageListPanelEx
import com.normelia.module_im.main.viewModel.TeacherMessageViewModel
import com.normelia.module_im.uikit.business.session.module.Container
import com.normelia.module_im.uikit.business.session.module.ModuleProxy

/**
 * 群老师聊天
 */
class TeacherMessageFragment : BaseFragment<TeacherMessageViewModel>(), ModuleProxy {
    companion object {

        const val TEACHER_IDS = "teacher_ids"

        fun newInstance(sessionId: String, teacherIds: ArrayList<String>): TeacherMessageFragment {
            return TeacherMessageFragment().apply {
                val bundle = Bundle()
                bundle.putString("account", sessionId)
                bundle.putStringArrayList(TEACHER_IDS, teacherIds)
                arguments = bundle
            }
        }
    }

    /**
     * Lives on the fragment rather than the view, so it survives view re-creation and is reloaded
     * instead of rebuilt.
     */
    protected var messageListPanel: MessageListPanelEx? = null
    protected var sessionId: String? = null
    /**
     * Lazy: sessionId is read on first access, so sessionId must be set before then.
     */
    val container by lazy {
        Container(activity, sessionId, SessionTypeEnum.Team, this, true)
    }

    /**
     * Falls back to an empty list when the arguments hold no teacher ids.
     */
    val teacherIds: ArrayList<String> by lazy {
        arguments?.getStringArrayList(TEACHER_IDS) ?: arrayListOf()
    }

    override fun getViewModelClass(): Class<TeacherMessageViewModel> {
        return TeacherMessageViewModel::class.java
    }

    override fun initLayout(): Int {
        return R.layout.im_fragment_teacher_message
    }

    override fun initData() {
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Must run before the container below is first touched, or the container would hold a null
        // session id.
        this.sessionId = arguments?.getString("account")
        if (messageListPanel == null)
            // The first view builds the panel on the fragment's root view; later views reuse it
            // through reload.
            messageListPanel = MessageListPanelEx(container, view!!, null, false, true, teacherIds)
        else
            messageListPanel?.reload(container, null, teacherIds)
        observe()
    }

    private fun observe() {
        // A null value is ignored, and an empty selection restores the full teacher list from the
        // arguments.
        viewModel.selectedTeacherIds.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                if (it.isEmpty()) {
                    messageListPanel?.reload(container, null, teacherIds)
                } else {
                    messageListPanel?.reload(container, null, it as ArrayList<String>)
                }
            }
        })
    }

    override fun onInputPanelExpand() {
    }

    override fun shouldCollapseInputPanel() {
    }

    override fun onItemFooterClick(message: IMMessage?) {
    }

    /**
     * Long-press on messages stays enabled; the other ModuleProxy callbacks above do nothing.
     */
    override fun isLongClickEnabled(): Boolean {
        return true
    }

    override fun sendMessage(msg: IMMessage?): Boolean {
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        messageListPanel?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onPause() {
        super.onPause()
        // While paused, the SDK is told that no session is being viewed.
        NIMClient.getService(MsgService::class.java).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None)
        messageListPanel?.onPause()
    }

    override fun onResume() {
        super.onResume()
        messageListPanel?.onResume()
        // Marks this team session as the one on screen and makes the hardware volume keys control
        // the voice-call stream.
        NIMClient.getService(MsgService::class.java).setChattingAccount(sessionId, SessionTypeEnum.Team);
        activity?.volumeControlStream = AudioManager.STREAM_VOICE_CALL
    }

    override fun onDestroy() {
        super.onDestroy()
        messageListPanel?.onDestroy()
    }

    fun onBackPressed(): Boolean {
        // Returns false when no panel exists, so the caller handles back itself.
        return messageListPanel?.onBackPressed() ?: false
    }

    fun refreshMessageList() {
        messageListPanel?.refreshMessageList()
    }
}
