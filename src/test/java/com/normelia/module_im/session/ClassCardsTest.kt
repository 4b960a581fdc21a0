package com.normelia.module_im.session

import android.app.Activity
import android.os.Looper
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.NimCloud
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum
import com.normelia.module.common.model.MessageRecord
import com.normelia.module.common.repository.CommRepository
import com.normelia.module_classes.activity.HomeworkDetailActivity
import com.normelia.module_classes.activity.OnlineHomeworkActivity
import com.normelia.module_im.R
import com.normelia.module_im.session.action.HomeworkAction
import com.normelia.module_im.session.extension.HomeworkAttachment
import com.normelia.module_im.uikit.business.session.module.Container
import com.normelia.module_im.uikit.business.session.module.list.PackMessageTask
import com.normelia.module_im.uikit.business.session.viewholder.MsgViewHolderBase
import com.normelia.module_im.uikit.business.session.viewholder.MsgViewHolderFactory
import com.normelia.module_im.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter
import com.normelia.testing.AppTest
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class ClassCardsTest : AppTest() {

    /** The plain screen that stands where the team chat would be. */
    private val screen: Activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }

    /** The team chat's homework action, set up the way the chat's input panel does. */
    private fun homeworkAction(tid: String) =
            SessionHelper.getActions(tid, SessionTypeEnum.Team).first { it is HomeworkAction }.apply {
                container = Container(screen, tid, SessionTypeEnum.Team, null, false)
                setIndex(0)
            }

    @Test
    fun theHomeworkActionOpensTheClassHomeworkOrSaysTheTeamHasNoClass() {     // J80
        signIn("wangfang", "t123456")

        homeworkAction("c701").onClick()
        val homework = startedIntent()!!
        assertEquals(OnlineHomeworkActivity::class.java.name, homework.component!!.className)
        assertEquals("c701", homework.getStringExtra("key_class_id"))
        assertTrue(homework.getBooleanExtra("isHomework", false))

        NimCloud.registerTeam("g9", "兴趣小组", listOf("t101"), "")
        homeworkAction("g9").onClick()
        assertEquals("该群不能发布作业", ShadowToast.getTextOfLatestToast())
        assertEquals(null, startedIntent())
    }

    @Test
    fun aHomeworkCardShowsItsTitleAndCountsAndOpensTheHomework() {     // J81
        signIn("wangfang", "t123456")
        val msgService = NIMClient.getService(MsgService::class.java)
        msgService.sendMessage(MessageBuilder.createCustomMessage("c701", SessionTypeEnum.Team,
                HomeworkAttachment(41, 1, "语文", "背诵《春》", "明天抽查", "", "", "c701", "t101")), false)
        val anchor = MessageBuilder.createEmptyMessage("c701", SessionTypeEnum.Team, 0)
        var history: List<IMMessage>? = null
        msgService.queryMessageListEx(anchor, QueryDirectionEnum.QUERY_OLD, 20, true).setCallback(
                object : com.netease.nimlib.sdk.RequestCallbackWrapper<List<IMMessage>>() {
                    override fun onResult(code: Int, result: List<IMMessage>?, exception: Throwable?) { history = result }
                })
        waitUntil { history != null }
        val card = history!!.single()
        runBlocking {
            CommRepository.insertMessageRecord(MessageRecord(card.serverId, processed = 3, untreated = 2))
            PackMessageTask(mutableListOf(card)).run()
        }

        // the row the message list builds: the holder registered for the attachment, its content in a frame
        val adapter = object : BaseMultiItemFetchLoadAdapter<IMMessage, RecyclerView.ViewHolder>(RecyclerView(screen), listOf(card)) {
            override fun onCreateViewHolder(parent: android.view.ViewGroup, viewType: Int) = error("not shown")
        }
        val holder = MsgViewHolderFactory.holderOf(card.attachment)!!
                .getConstructor(BaseMultiItemFetchLoadAdapter::class.java).newInstance(adapter) as MsgViewHolderBase
        val frame = FrameLayout(screen)
        val row = FrameLayout(screen).apply { addView(frame) }
        holder.create(row, frame)
        holder.bind(card, false)

        assertEquals(listOf("背诵《春》", "明天抽查", "处理进度：", "3/5", "查看详情"), texts(row))
        row.findViewById<TextView>(R.id.tvLook).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val detail = startedIntent()!!
        assertEquals(HomeworkDetailActivity::class.java.name, detail.component!!.className)
        assertEquals(41L, detail.getLongExtra("key_homework_id", 0))
    }
}
