/*
 * Shows the settings screen for a one-to-one chat, keyed by the account passed in the launch
 * intent: a title, do-not-disturb and pin-to-top switches, a link to the chat record screen and a
 * clear-history action. initData sets the title, registers user-info and contact observers with
 * NimUIKit and asks the view model for the current notify and sticky states. observe() pushes
 * those LiveData values into the switches. User toggles go back to the view model, and onDestroy
 * unregisters the observers.
 */
package com.normelia.module_im.session.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import androidx.lifecycle.Observer
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.normelia.module.common.activity.showTextDialog
import com.normelia.module.common.base.BaseActivity
import com.normelia.module.common.widget.overscroll.OverScrollDecoratorHelper
import com.normelia.module_im.R
import com.normelia.module_im.session.viewModel.AdvancedPersonInfoViewModel
import com.normelia.module_im.uikit.api.NimUIKit
import com.normelia.module_im.uikit.api.model.contact.ContactChangedObserver
import com.normelia.module_im.uikit.api.model.user.UserInfoObserver
import com.normelia.module_im.uikit.business.session.helper.MessageListPanelHelper
import com.normelia.module_im.uikit.business.uinfo.UserInfoHelper
import kotlinx.android.synthetic.main.im_activity_advanced_person_info.*

class AdvancedPersonInfoActivity : BaseActivity<AdvancedPersonInfoViewModel>(),
    CompoundButton.OnCheckedChangeListener {

    companion object {
        const val ACCOUNT = "arg_account"

        /**
         * sessionId is read back under the same ACCOUNT key, so the key here and in the lazy
         * property must stay in sync.
         */
        fun start(context: Context, sessionId: String) {
            val intent = Intent(context, AdvancedPersonInfoActivity::class.java)
            intent.putExtra(ACCOUNT, sessionId)
            context.startActivity(intent)
        }
    }

    /**
     * 其它用户资料
     */
    private val userInfoObserver = object : UserInfoObserver {
        override fun onUserInfoChanged(list: MutableList<String>) {
            // Skips change batches that do not include this account, so unrelated profile updates
            // leave the title alone.
            if (!list.contains(sessionId))
                return
            requestBuddyInfo()
        }

    }

    private val friendDataChangedObserver = object : ContactChangedObserver {

        // Every contact event recomputes the title for this account, whichever accounts the event
        // lists.
        override fun onAddedOrUpdatedFriends(accounts: MutableList<String>?) {
            setTitle(UserInfoHelper.getUserTitleName(sessionId, SessionTypeEnum.P2P))
        }

        override fun onDeletedFriends(accounts: MutableList<String>?) {
            setTitle(UserInfoHelper.getUserTitleName(sessionId, SessionTypeEnum.P2P))
        }

        override fun onAddUserToBlackList(account: MutableList<String>?) {
            setTitle(UserInfoHelper.getUserTitleName(sessionId, SessionTypeEnum.P2P))
        }

        override fun onRemoveUserFromBlackList(account: MutableList<String>?) {
            setTitle(UserInfoHelper.getUserTitleName(sessionId, SessionTypeEnum.P2P))
        }

    }

    override fun getViewModelClass(): Class<AdvancedPersonInfoViewModel> =
        AdvancedPersonInfoViewModel::class.java

    // Lazy, so the intent is read on first use; a missing extra gives an empty string, which is
    // then passed on unchanged to every call below.
    val sessionId by lazy {
        intent?.getStringExtra(ACCOUNT) ?: ""
    }

    override fun initLayout(): Int = R.layout.im_activity_advanced_person_info

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        OverScrollDecoratorHelper.setUpOverScroll(scrollView)
        clChatRecord.setOnClickListener(this)
        observe()
        switchNoDisturb.setOnCheckedChangeListener(this)
        switchSticky.setOnCheckedChangeListener(this)
        llClearMsg.setOnClickListener(this)
    }


    // The isPressed check lets only touch-driven changes through. The observers in observe() set
    // isChecked in code, which also fires this listener, and without the check they would echo the
    // loaded value back to the view model.
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (buttonView != null) {
            if (buttonView.isPressed) {
                when (buttonView.id) {
                    R.id.switchNoDisturb -> {
                        // The switch means "do not disturb", so the notify flag sent is its
                        // inverse: checked true sends false.
                        viewModel.setMessageNotify(sessionId, !switchNoDisturb.isChecked)
                    }
                    R.id.switchSticky -> {
                        viewModel.updateSticky(switchSticky.isChecked, sessionId)
                    }
                }
            }
        }

    }

    private fun observe() {
        viewModel.isNeedMessageNotify.observe(this, Observer {
            // Only an explicit true for notify turns the switch off; null or false shows it on.
            // For example, it = null gives isChecked = true.
            switchNoDisturb.isChecked = it != true
        })
        viewModel.isSticky.observe(this, Observer {
            // Null counts as not pinned, so the switch stays off until a true arrives.
            switchSticky.isChecked = it == true
        })
    }

    override fun onWidgetClick(v: View?) {
        super.onWidgetClick(v)
        when (v?.id) {
            R.id.clChatRecord -> {
                ChatRecordActivity.start(this, sessionId)
            }
            R.id.llClearMsg -> {
                showClearMsgDialog()
            }
        }
    }

    private fun showClearMsgDialog() {
        // On confirm, history for this P2P session is cleared through the SDK, then
        // MessageListPanelHelper is told so that a message list for this session can drop what it
        // shows.
        showTextDialog(this, "确定要清空聊天记录吗？", {
            NIMClient.getService(MsgService::class.java)
                .clearChattingHistory(sessionId, SessionTypeEnum.P2P, true)
            MessageListPanelHelper.getInstance().notifyClearMessages(sessionId)
        })
    }

    override fun initData() {
        // Blank until requestBuddyInfo fills in the name on the next line.
        setTitle("")
        requestBuddyInfo()
        // Paired with registerObservers(false) in onDestroy; register true adds and false removes
        // both observers.
        registerObservers(true)
        viewModel.isNeedMessageNotify(sessionId)
        viewModel.getIsSticky(sessionId)
    }

    /**
     * 请求用户资料并显示
     */
    private fun requestBuddyInfo() {
        setTitle(UserInfoHelper.getUserTitleName(sessionId, SessionTypeEnum.P2P))
    }


    private fun registerObservers(register: Boolean) {
        NimUIKit.getUserInfoObservable().registerObserver(userInfoObserver, register)
        NimUIKit.getContactChangedObservable().registerObserver(friendDataChangedObserver, register)
    }

    override fun onDestroy() {
        super.onDestroy()
        registerObservers(false)
    }
}
