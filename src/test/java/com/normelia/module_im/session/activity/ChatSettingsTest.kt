/*
 * Exercises the one-to-one chat settings, reached from the chat's menu, with the teacher chatting
 * to p301. It covers muting, pinning, clearing history, the chat record search and the picture
 * gallery. Messages are put into NimCloud or sent through MsgService. Each effect is checked where
 * it lands: the friend service's notify flag, the recent contact's tag bit, the order of the main
 * screen's session list, and the texts of freshly laid-out screens. openSettings returns both the
 * chat and its settings, so a test can look at the chat after changing a setting.
 */
package com.normelia.module_im.session.activity

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.NimCloud
import com.netease.nimlib.sdk.friend.FriendService
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.normelia.module_im.R
import com.normelia.module_im.session.SessionHelper
import com.normelia.module_main.activity.MainActivity
import com.normelia.testing.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

class ChatSettingsTest : AppTest() {

    /**
     * Lays the window out at 1080x1920 and returns it, so its texts can be read.
     */
    private fun Activity.screen(): View = window.decorView.apply {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
    }

    /** The teacher opens the chat with 赵建国 (p301), then its settings from the menu. */
    private fun openSettings(): Pair<Activity, Activity> {
        signIn("wangfang", "t123456")
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // The host activity only supplies a context. The session start fires the intent that is
        // launched next.
        SessionHelper.startP2PSession(Robolectric.buildActivity(Activity::class.java).setup().get(), "p301")
        val chat = launch(startedIntent()!!)
        shadowOf(chat).clickMenuItem(R.id.menuChatSettings)
        return chat to launch(startedIntent()!!)
    }

    /**
     * Pressed is set before the click and cleared after it. Each toggle then looks like a touch,
     * and the next press starts from an unpressed switch.
     */
    private fun press(button: CompoundButton) {
        button.isPressed = true
        button.performClick()
        button.isPressed = false
    }

    @Test
    fun mutingPinningAndClearingAChatTakeEffect() {
        // This message from p301 to t101 is stored before the chat opens, so it shows as history.
        NimCloud.sendTextMessage("p301", "t101", SessionTypeEnum.P2P, "王老师好")
        val (chat, settings) = openSettings()
        waitUntil { texts(chat.screen()).contains("王老师好") }
        assertEquals("赵建国", settings.findViewById<TextView>(R.id.tvToolTitle).text.toString())
        val service = NIMClient.getService(FriendService::class.java)
        // Notifications start on, so a later false proves that the mute switch changed them.
        assertTrue(service.isNeedMessageNotify("p301"))

        press(settings.findViewById(R.id.switchNoDisturb))
        waitUntil { !service.isNeedMessageNotify("p301") }
        press(settings.findViewById(R.id.switchSticky))
        // The test takes the lowest bit of the recent contact's tag as the pin flag. Masking with
        // 1 ignores any other bits.
        assertEquals(1L, NIMClient.getService(MsgService::class.java).queryRecentContact("p301", SessionTypeEnum.P2P)!!.tag and 1L)
        NimCloud.sendTextMessage("t102", "t101", SessionTypeEnum.P2P, "下午开会")   // a newer chat with 李强
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The sessions tab is opened by its radio button. The list is ready once both chats have
        // loaded.
        main.findViewById<View>(R.id.rbSession).performClick()
        val rows = main.findViewById<RecyclerView>(R.id.recent_list)
        waitUntil { rows.adapter!!.itemCount == 2 }
        // The pinned chat's name must come before the newer chat's name. If the pinned name is
        // missing, indexOf gives -1, which lies outside 0 until the other index, so the check
        // fails too.
        assertTrue(texts(main.screen()).let { it.indexOf("赵建国") in 0 until it.indexOf("李强") })   // the pinned chat first

        settings.findViewById<View>(R.id.llClearMsg).performClick()
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling the main looper runs the work posted by the clear, so the chat view is refreshed
        // before it is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(texts(chat.screen()).contains("王老师好"))
        // Signing in again and reopening the chat shows that the clear was kept, not just removed
        // from the open screen.
        signIn("wangfang", "t123456")
        SessionHelper.startP2PSession(Robolectric.buildActivity(Activity::class.java).setup().get(), "p301")
        val again = launch(startedIntent()!!)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(texts(again.screen()).contains("王老师好"))
    }

    @Test
    fun theChatRecordSearchFindsTheMessagesWithTheWord() {
        // Two of the three messages hold the key word and one does not, so the search must both
        // include and exclude.
        listOf("明天开会", "好的", "开会地点在三楼").forEach { NimCloud.sendTextMessage("p301", "t101", SessionTypeEnum.P2P, it) }
        val (_, settings) = openSettings()
        settings.findViewById<View>(R.id.clChatRecord).performClick()
        val record = launch(startedIntent()!!)
        record.findViewById<EditText>(R.id.searchEdit).setText("开会")
        // The search runs on the keyboard's search action, not on text change.
        record.findViewById<EditText>(R.id.searchEdit).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitUntil { texts(record.screen()).contains("明天开会") }
        val shown = texts(record.screen())
        assertTrue(shown.contains("开会地点在三楼"))
        assertFalse(shown.contains("好的"))
    }

    @Test
    fun theChatRecordShowsTheConversationsPicturesByMonth() {
        val (_, settings) = openSettings()
        // A three-byte file is enough, since only its presence as an image message counts.
        val picture = File.createTempFile("pic", ".png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        val service = NIMClient.getService(MsgService::class.java)
        service.sendMessage(MessageBuilder.createImageMessage("p301", SessionTypeEnum.P2P, picture, null), false)
        // This text message must not be counted among the pictures.
        service.sendMessage(MessageBuilder.createTextMessage("p301", SessionTypeEnum.P2P, "看图"), false)
        settings.findViewById<View>(R.id.clChatRecord).performClick()
        // On the chat record screen, the photo row opens the picture gallery.
        launch(startedIntent()!!).findViewById<View>(R.id.llPhoto).performClick()
        val media = launch(startedIntent()!!)
        // The month heading's format. The picture was just sent, so it falls under the current
        // month.
        val month = SimpleDateFormat("yyyy年MM月").format(Date())
        waitUntil { texts(media.screen()).contains(month) }
        assertEquals(2, media.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)   // the month, one picture
    }
}
