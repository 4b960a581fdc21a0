/*
 * Shows the IM session list screen: a recent-contacts list plus two banners, one for the
 * connection and login state and one for other devices signed in to the same account. initView
 * hides both banners, wires their clicks, registers three SDK observers and adds the
 * recent-contacts child. onDestroy removes the same three observer objects through the same
 * registerObservers call. The status observer either updates the notify banner or, when the SDK
 * will not log in again by itself, logs the user out. Custom notifications are parsed from JSON
 * and re-posted on EventBus as MainEvent codes chosen by message type and state.
 */
package com.normelia.module_im.main.fragment

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Route
import com.google.gson.Gson
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.StatusCode
import com.netease.nimlib.sdk.auth.AuthServiceObserver
import com.netease.nimlib.sdk.auth.ClientType
import com.netease.nimlib.sdk.auth.LoginInfo
import com.netease.nimlib.sdk.auth.OnlineClient
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.MsgServiceObserve
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.CustomNotification
import com.netease.nimlib.sdk.msg.model.RecentContact
import com.normelia.module.common.app.Code
import com.normelia.module.common.app.MainEvent
import com.normelia.module.common.enums.CustomMsgEnum
import com.normelia.module.common.model.CustomMsgModel
import com.normelia.module.common.repository.CommRepository
import com.normelia.module.common.utils.getUserAccount
import com.normelia.module.common.utils.getUserToken
import com.normelia.module_im.BaseFragment
import com.normelia.module_im.R
import com.normelia.module_im.main.activity.MultiportActivity
import com.normelia.module_im.main.reminder.ReminderManager
import com.normelia.module_im.session.SessionHelper
import com.normelia.module_im.session.extension.AchievementAttachment
import com.normelia.module_im.session.extension.GuessAttachment
import com.normelia.module_im.session.extension.HomeworkAttachment
import com.normelia.module_im.session.extension.LeaveAttachment
import com.normelia.module_im.session.extension.MultiRetweetAttachment
import com.normelia.module_im.session.extension.NotifyAttachment
import com.normelia.module_im.session.extension.RTSAttachment
import com.normelia.module_im.session.extension.RedPacketAttachment
import com.normelia.module_im.session.extension.RedPacketOpenedAttachment
import com.normelia.module_im.session.extension.SnapChatAttachment
import com.normelia.module_im.session.extension.StickerAttachment
import com.normelia.module_im.uikit.api.NimUIKit
import com.normelia.module_im.uikit.business.recent.RecentContactsCallback
import com.normelia.module_im.uikit.business.recent.RecentContactsFragment
import com.normelia.module_im.uikit.common.ToastHelper
import com.normelia.module_im.uikit.common.util.log.LogUtil
import com.normelia.module_im.util.logout

import kotlinx.android.synthetic.main.session_list.*
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus

/**
 * Registered under this path, so the fragment can be obtained through ARouter by path string
 * rather than by class reference.
 */
@Route(path = "/im/SessionList")
class SessionListFragment : BaseFragment() {

    /**
     * Latest list reported by clientsObserver. It is null until the first event, and the multiport
     * banner's click handler passes it on as it is.
     */
    private var onlineClients: List<OnlineClient>? = null

    companion object {
        private val TAG = SessionListFragment::class.java.simpleName
    }

    /**
     * The views reached through the synthetic import (notifyBar, notifyBarText, multiportBar and
     * the messages_fragment container) are looked up in this layout.
     */
    override fun initLayout(): Int {
        return R.layout.session_list
    }

    /**
     * 状态观察者
     */
    private val userStatusObserver = object : Observer<StatusCode?> {
        // A null code gives null from the safe call, not true, so it reaches the when block and
        // falls to else, which hides the banner.
        override fun onEvent(code: StatusCode?) {
            // This check comes first, so statuses that stop automatic login go to kickOut and
            // never reach the banner branches.
            if (code?.wontAutoLogin() == true) {    //WontAutoLogin表示不能自动登录，也就是处于为被迫下线状态
                kickOut(code)
            } else {
                when (code) {
                    // Each of the four transient states shows the banner with its own text. Any
                    // other status, such as a completed login, hides it again.
                    StatusCode.NET_BROKEN -> {
                        notifyBar.visibility = View.VISIBLE
                        notifyBarText.setText(R.string.net_broken)
                    }
                    // This text also acts as a marker. The notifyBarText click handler in initView
                    // retries login only when the shown text equals this string.
                    StatusCode.UNLOGIN -> {
                        notifyBar.visibility = View.VISIBLE
                        notifyBarText.setText(R.string.nim_status_unlogin)
                    }
                    StatusCode.CONNECTING -> {
                        notifyBar.visibility = View.VISIBLE
                        notifyBarText.setText(R.string.nim_status_connecting)
                    }
                    StatusCode.LOGINING -> {
                        notifyBar.visibility = View.VISIBLE
                        notifyBarText.setText(R.string.nim_status_logining)
                    }
                    else -> notifyBar.visibility = View.GONE
                }
            }

        }
    }

    /**
     * 用户状态变化
     */
    private val clientsObserver = object : Observer<List<OnlineClient>?> {

        // The parameter shadows the field of the same name, so the qualified assignment below is
        // what stores the list.
        override fun onEvent(onlineClients: List<OnlineClient>?) {


            // The list is stored before the empty check, so an empty list also replaces the
            // previous value.
            this@SessionListFragment.onlineClients = onlineClients

            // With no other clients online, the banner is hidden and the label is left untouched.
            if (onlineClients == null || onlineClients.isEmpty()) {
                multiportBar.visibility = View.GONE
                return
            }

            multiportBar.visibility = View.VISIBLE

            val desc = multiportBar.findViewById<TextView>(R.id.multiport_desc_label)
            // Only the first client decides the label. The loop below just logs every client's
            // type and tag.
            val client = onlineClients[0]
            for (c in onlineClients) {
                Log.d(TAG, "type : " + c.clientType + " , customTag : " + c.customTag)
            }
            // For example, if the first client is Windows, the label becomes multiport_logging
            // followed by computer_version. An unrecognised type hides the banner, although the
            // list stays stored in the field.
            when (client.clientType) {
                ClientType.Web ->
                    desc.text = (getString(R.string.multiport_logging) + getString(R.string.web_version))
                ClientType.Windows, ClientType.MAC ->
                    desc.text = (getString(R.string.multiport_logging) + getString(R.string.computer_version))
                ClientType.iOS, ClientType.Android ->
                    desc.text = (getString(R.string.multiport_logging) + getString(R.string.mobile_version))
                else ->
                    multiportBar.visibility = View.GONE
            }
        }
    }


    /**
     * Both banners start hidden and only the observers make them visible. Observers are registered
     * before the child fragment is added.
     */
    override fun initView(savedInstanceState: Bundle?) {
        notifyBar.visibility = View.GONE
        multiportBar.visibility = View.GONE
        multiportBar.setOnClickListener {
            // onlineClients is read when the click happens, not when the listener is set, so the
            // latest reported list is sent.
            MultiportActivity.startActivity(getActivity(), onlineClients)
        }

        // 注册监听
        registerObservers(true)

        // 最近联系人列表
        addRecentContactsFragment()

        notifyBarText.setOnClickListener {
            // A login attempt starts only when the banner shows the unlogin text. All three
            // callback methods are empty, so the outcome is seen only through the status changes
            // that userStatusObserver receives.
            if (it is TextView && getString(R.string.nim_status_unlogin) == it.text) {
                NimUIKit.login(
                    LoginInfo(getUserAccount(), getUserToken()),
                    object : RequestCallback<LoginInfo?> {
                        override fun onSuccess(param: LoginInfo?) {}
                        override fun onFailed(code: Int) {}
                        override fun onException(exception: Throwable?) {}
                    })
            }
        }
    }

    /**
     * Nothing is loaded here; data comes from the observers and the recent-contacts child.
     */
    override fun initData() {

    }

    override fun onDestroy() {
        // Pairs with registerObservers(true) in initView. The SDK would otherwise keep these
        // observers, and they touch this fragment's views.
        registerObservers(false)
        super.onDestroy()
    }

    /**
     * true adds and false removes. The same three observer instances must be passed both times for
     * removal to match.
     */
    private fun registerObservers(register: Boolean) {

        // Other-device login lists go to clientsObserver.
        NIMClient.getService(AuthServiceObserver::class.java).observeOtherClients(clientsObserver, register)

        //监听用户在线状态
        NIMClient.getService(AuthServiceObserver::class.java).observeOnlineStatus(userStatusObserver, register)

        // 监听自定义通知
        NIMClient.getService(MsgServiceObserve::class.java).observeCustomNotification(
            commandObserver,
            register
        )
    }

    /**
     * Property initialisers run when the fragment is constructed, so this object already exists
     * when initView registers it, even though it is declared below registerObservers.
     */
    private val commandObserver = object : Observer<CustomNotification?> {
        override fun onEvent(notification: CustomNotification?) {
            showCommandMessage(notification)
        }
    }

    /**
     * 自定义通知处理
     */
    private fun showCommandMessage(msg: CustomNotification?) {
        // A null notification is ignored.
        if (msg == null) {
            return
        }
        val content = msg.content
        // Parsing and dispatch share one try block. Malformed content, or any exception thrown
        // while reading model.data or posting, ends handling with nothing posted.
        try {
            val model = Gson().fromJson<CustomMsgModel>(content, CustomMsgModel::class.java)
            // The type picks the domain: 1 homework, 2 notice, 3 leave, 4 scores, 5 message
            // records. Any other type does nothing.
            when (model.type) {
                1 -> { //作业通知
                    // The raw state is mapped through CustomMsgEnum.getMsgEnum. States without a
                    // branch here reach else and post nothing.
                    when (CustomMsgEnum.getMsgEnum(model.data.state)) {
                        CustomMsgEnum.CREATE -> // eventBus：作业通知创建回调
                            EventBus.getDefault().post(
                                MainEvent(
                                    Code.IM_CUSTOM_MSG_HOMEWORK_CREATE,
                                    model.data
                                )
                            )
                        CustomMsgEnum.UPDATE -> // eventBus：作业通知更新回调
                            EventBus.getDefault().post(
                                MainEvent(
                                    Code.IM_CUSTOM_MSG_HOMEWORK_UPDATE,
                                    model.data
                                )
                            )
                        CustomMsgEnum.DELETE -> // eventBus：作业通知删除回调
                            EventBus.getDefault().post(
                                MainEvent(
                                    Code.IM_CUSTOM_MSG_HOMEWORK_DELETE,
                                    model.data
                                )
                            )
                        CustomMsgEnum.STATUS_CHANGE -> // eventBus：作业通知状态变更回调
                            EventBus.getDefault().post(
                                MainEvent(
                                    Code.IM_CUSTOM_MSG_HOMEWORK_STATUS_CHANGE,
                                    model.data
                                )
                            )
                        else -> {}
                    }
                }
                2 -> { //通知
                    // Same state-to-code mapping as homework, using the notice codes.
                    when (CustomMsgEnum.getMsgEnum(model.data.state)) {
                        CustomMsgEnum.CREATE -> // eventBus：通知创建回调
                            EventBus.getDefault().post(
                                MainEvent(
                                    Code.IM_CUSTOM_MSG_NOTIFY_CREATE,
                                    model.data
                                )
                            )
                        CustomMsgEnum.UPDATE -> // eventBus：通知更新回调
                            EventBus.getDefault().post(
                                MainEvent(
                                    Code.IM_CUSTOM_MSG_NOTIFY_UPDATE,
                                    model.data
                                )
                            )
                        CustomMsgEnum.DELETE -> // eventBus：通知删除回调
                            EventBus.getDefault().post(
                                MainEvent(
                                    Code.IM_CUSTOM_MSG_NOTIFY_DELETE,
                                    model.data
                                )
                            )
                        CustomMsgEnum.STATUS_CHANGE -> // eventBus：通知状态变更回调
                            EventBus.getDefault().post(
                                MainEvent(
                                    Code.IM_CUSTOM_MSG_NOTIFY_STATUS_CHANGE,
                                    model.data
                                )
                            )
                        else -> {}
                    }
                }
                3 -> { //请假通知
                    // Leave handles create, update and status change only, so a delete state posts
                    // nothing.
                    when (CustomMsgEnum.getMsgEnum(model.data.state)) {
                        CustomMsgEnum.CREATE -> // eventBus：请假通知创建回调
                            EventBus.getDefault().post(
                                MainEvent(
                                    Code.IM_CUSTOM_MSG_LEAVE_CREATE,
                                    model.data
                                )
                            )
                        CustomMsgEnum.UPDATE -> // eventBus：请假通知更新回调
                            EventBus.getDefault().post(
                                MainEvent(
                                    Code.IM_CUSTOM_MSG_LEAVE_UPDATE,
                                    model.data
                                )
                            )

                        CustomMsgEnum.STATUS_CHANGE -> // eventBus：请假通知状态变更回调
                            EventBus.getDefault().post(
                                MainEvent(
                                    Code.IM_CUSTOM_MSG_LEAVE_STATUS_CHANGE,
                                    model.data
                                )
                            )
                        else -> {}
                    }
                }
                4 -> { //成绩与成绩分享通知
                    // Only scores handle the SHARE state. It also handles update and delete.
                    when (CustomMsgEnum.getMsgEnum(model.data.state)) {
                        CustomMsgEnum.CREATE -> // eventBus：成绩通知创建回调
                            EventBus.getDefault().post(
                                MainEvent(
                                    Code.IM_SCORE_CREATE,
                                    model.data
                                )
                            )
                        CustomMsgEnum.SHARE -> // eventBus：成绩分享回调
                            EventBus.getDefault().post(
                                MainEvent(
                                    Code.IM_SCORE_SHARE,
                                    model.data
                                )
                            )
                        CustomMsgEnum.STATUS_CHANGE -> // eventBus：成绩状态变更回调
                            EventBus.getDefault().post(
                                MainEvent(
                                    Code.IM_SCORE_STATUS_CHANGE,
                                    model.data
                                )
                            )
                        CustomMsgEnum.UPDATE -> // eventBus：成绩更新回调
                            EventBus.getDefault().post(
                                MainEvent(
                                    Code.IM_SCORE_UPDATE,
                                    model.data
                                )
                            )
                        CustomMsgEnum.DELETE -> // eventBus：成绩删除回调
                            EventBus.getDefault().post(
                                MainEvent(
                                    Code.IM_SCORE_DELETE,
                                    model.data
                                )
                            )
                    }
                }
                5 -> { //消息记录通知
                    // The event is posted first. The record is then written to CommRepository in a
                    // coroutine launched on scope, so listeners can run before the insert
                    // finishes.
                    EventBus.getDefault().post(
                        MainEvent(
                            Code.IM_MESSAGE_RECORD_UPDATE,
                            model.data
                        )
                    )
                    scope.launch {
                        CommRepository.insertMessageRecord(model.data.messageRecordVO)
                    }
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Called only for statuses where automatic login will not happen.
     */
    private fun kickOut(code: StatusCode?) {
        // A password error logs and shows the login_failed toast. Every other such status only
        // logs "Kicked!". Both paths then log out.
        if (code === StatusCode.PWD_ERROR) {
            LogUtil.e("Auth", "user password error")
            ToastHelper.showToast(activity, R.string.login_failed)
        } else {
            LogUtil.i("Auth", "Kicked!")
        }
        onLogout()
    }

    private fun onLogout() {
        // If the fragment is no longer attached and activity is null, logout is skipped.
        activity?.let { it.logout(true) }

    }

    private fun addRecentContactsFragment() {
        val fragment = RecentContactsFragment()

        // The container id is set before the fragment is added. The result of addFragment is cast
        // back to RecentContactsFragment so the callback can be attached.
        fragment.setContainerId(R.id.messages_fragment)

        (addFragment(fragment) as RecentContactsFragment).setCallback(object : RecentContactsCallback {
            override fun onUnreadCountChange(unreadCount: Int) {
                // The total unread count is forwarded to the ReminderManager singleton.
                ReminderManager.getInstance().updateSessionUnreadNum(unreadCount)
            }

            override fun onItemClick(recent: RecentContact) {
                // P2P and Team sessions open a chat for the contact id. Super-team sessions only
                // show a toast, and any other type does nothing.
                when (recent.sessionType) {
                    SessionTypeEnum.P2P -> SessionHelper.startP2PSession(activity!!, recent.contactId)
                    SessionTypeEnum.Team -> SessionHelper.startTeamSession(activity!!, recent.contactId)
                    SessionTypeEnum.SUPER_TEAM -> ToastHelper.showToast(
                        activity,
                        "超大群开发者按需实现"
                    )
                    else -> {}
                }
            }

            // Each custom attachment class maps to its digest text, and the first matching branch
            // returns. An attachment matching none of the branches yields null.
            override fun getDigestOfAttachment(
                recentContact: RecentContact,
                attachment: MsgAttachment
            ): String? {
                // 设置自定义消息的摘要消息，展示形式举例如下。
                when (attachment) {
                    is GuessAttachment -> {
                        // 示例1：来自***的消息： [猜拳]  石头
                        val guess = attachment.value
                        // The guess digest comes from the attachment's value rather than a fixed
                        // label.
                        return guess.desc
                    }
                    is RTSAttachment -> {
                        return "[白板]"
                    }
                    is StickerAttachment -> {
                        // 示例: 来自***的消息： [贴图]
                        return "[贴图]"
                    }
                    is HomeworkAttachment -> {
                        return "[作业]"
                    }
                    is NotifyAttachment -> {
                        return "[通知]"
                    }
                    is LeaveAttachment -> {
                        return "[请假]"
                    }
                    is AchievementAttachment -> {
                        return "[成绩]"
                    }
                    is SnapChatAttachment -> {
                        return "[阅后即焚]"
                    }
                    is RedPacketAttachment -> {
                        return "[红包]"
                    }
                    is RedPacketOpenedAttachment -> {
                        // Unlike the fixed labels, this digest is built from the session type and
                        // the contact id.
                        return attachment.getDesc(recentContact.sessionType, recentContact.contactId)
                    }
                    is MultiRetweetAttachment -> {
                        return "[聊天记录]"
                    }
                }
                return null
            }

            override fun getDigestOfTipMsg(recent: RecentContact): String? {
                // The query takes a list, so the single recent message id is wrapped in a
                // one-element list and only the first result is used.
                val msgId = recent.recentMessageId
                val uuids = ArrayList<String>(1)
                uuids.add(msgId)
                val msgs = NIMClient.getService(MsgService::class.java).queryMessageListByUuidBlock(uuids)
                if (msgs != null && !msgs.isEmpty()) {
                    val msg = msgs[0]
                    // A null or empty remote extension gives null; otherwise the "content" entry
                    // is read, null when it is missing.
                    return if (msg.remoteExtension == null || msg.remoteExtension!!.isEmpty()) {
                        null
                    } else msg.remoteExtension!!.get("content") as String?
                }
                // Returns null if the message is not found locally or the query returns null.
                return null

            }


            // Nothing happens after the list loads.
            override fun onRecentContactsLoaded() {
                // 最近联系人列表加载完毕

            }
        })
    }

}
