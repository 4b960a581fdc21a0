package com.normelia.module_im.session

import android.content.Context
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.normelia.module_im.session.action.AddressAction
import com.normelia.module_im.session.action.CardAction
import com.normelia.module_im.session.action.HomeworkAction
import com.normelia.module_im.session.action.NoticeAction
import com.normelia.module_im.session.action.ScheduleAction
import com.normelia.module_im.session.action.ScoreAction
import com.normelia.module_im.session.activity.P2PMessageActivity
import com.normelia.module_im.session.activity.TeamMessageActivity
import com.normelia.module_im.session.extension.AchievementAttachment
import com.normelia.module_im.session.extension.CustomAttachParser
import com.normelia.module_im.session.extension.HomeworkAttachment
import com.normelia.module_im.session.extension.LeaveAttachment
import com.normelia.module_im.session.extension.NotifyAttachment
import com.normelia.module_im.session.viewholder.MsgViewHolderAchievement
import com.normelia.module_im.session.viewholder.MsgViewHolderHomework
import com.normelia.module_im.session.viewholder.MsgViewHolderLeave
import com.normelia.module_im.session.viewholder.MsgViewHolderNotify
import com.normelia.module_im.uikit.business.session.actions.AlbumAction
import com.normelia.module_im.uikit.business.session.actions.BaseAction
import com.normelia.module_im.uikit.business.session.actions.CameraAction
import com.normelia.module_im.uikit.business.session.viewholder.MsgViewHolderFactory

/**
 * The chat sessions' customisation: the custom message types and their view holders
 * (MsgViewHolderFactory), the actions of a session's input panel, and opening a chat.
 */
object SessionHelper {
    fun init() {
        NIMClient.getService(MsgService::class.java).registerCustomAttachmentParser(CustomAttachParser())
        registerViewHolders()
    }

    /** The view holders of the custom attachments (MsgViewHolderFactory.register(attachment, holder)). */
    private fun registerViewHolders() {
        MsgViewHolderFactory.register(HomeworkAttachment::class.java, MsgViewHolderHomework::class.java)
        MsgViewHolderFactory.register(NotifyAttachment::class.java, MsgViewHolderNotify::class.java)
        MsgViewHolderFactory.register(LeaveAttachment::class.java, MsgViewHolderLeave::class.java)
        MsgViewHolderFactory.register(AchievementAttachment::class.java, MsgViewHolderAchievement::class.java)
    }

    /** The "+" actions of a chat with [account] (a team id in a team chat). */
    fun getActions(account: String, sessionType: SessionTypeEnum): List<BaseAction> {
        val actions = arrayListOf<BaseAction>(AlbumAction(), CameraAction())
        if (sessionType == SessionTypeEnum.Team) actions.addAll(teamActions(account))
        return actions
    }

    /**
     * The class-app actions of the team [tid]; each reads the team's extServer itself when tapped
     * (a team without a class: homework says so in a toast).
     */
    private fun teamActions(tid: String): List<BaseAction> =
        listOf(AddressAction(), HomeworkAction(), NoticeAction(), ScheduleAction(), ScoreAction(), CardAction())

    fun startP2PSession(context: Context, account: String) = P2PMessageActivity.start(context, account)

    fun startTeamSession(context: Context, tid: String) = TeamMessageActivity.start(context, tid)
}
