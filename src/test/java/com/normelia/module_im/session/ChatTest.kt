/*
 * Exercises the P2P chat between the teacher and p301, and the two media actions of its "+" grid.
 * openChatWithParent signs in, grants audio, camera and storage permissions, and opens the chat
 * through SessionHelper. history reads up to 20 stored messages through MsgService and polls with
 * waitUntil until the callback has delivered them. mediaPlayers sets ShadowMediaPlayer hooks that
 * report every source as 3000 ms long and collect each player created afterwards. The tests check
 * what the screen shows, what each side's message store holds, and that the player used to read a
 * video's length ends in END.
 */
package com.normelia.module_im.session

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.NimCloud
import com.netease.nimlib.sdk.RequestCallbackWrapper
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum
import com.normelia.module_im.R
import com.normelia.module_im.session.activity.BaseMessageActivity
import com.normelia.testing.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

class ChatTest : AppTest() {

    /**
     * idleFor advances the main looper clock by millis and runs whatever falls due, so delayed
     * tasks such as the recording timer can fire; the default is 100 ms.
     */
    private fun idle(millis: Long = 100) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** Lays the screen out phone-sized, so that the message list binds its rows. */
    private fun Activity.screen(): View = window.decorView.apply {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
    }

    /** The teacher opens the chat with 赵建国 (p301) as the session list does. */
    private fun openChatWithParent(): BaseMessageActivity {
        signIn("wangfang", "t123456")
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        SessionHelper.startP2PSession(Robolectric.buildActivity(Activity::class.java).setup().get(), "p301")
        return launch(startedIntent()!!) as BaseMessageActivity
    }

    /** The signed-in account's history with [other], oldest first. */
    private fun history(other: String): List<IMMessage> {
        var history: List<IMMessage>? = null
        NIMClient.getService(MsgService::class.java)
                .queryMessageListEx(MessageBuilder.createEmptyMessage(other, SessionTypeEnum.P2P, 0), QueryDirectionEnum.QUERY_OLD, 20, true)
                .setCallback(object : RequestCallbackWrapper<List<IMMessage>>() {
                    override fun onResult(code: Int, result: List<IMMessage>?, exception: Throwable?) {
                        // The result is kept whatever the code; a null result leaves history null,
                        // so the wait below keeps polling.
                        history = result
                    }
                })
        waitUntil { history != null }
        return history!!
    }

    private fun showsText(chat: Activity, text: String) = texts(chat.screen()).contains(text)

    /** The media players that the app creates from now on; each video reads as 3 s long. */
    private fun mediaPlayers(): List<ShadowMediaPlayer> = mutableListOf<ShadowMediaPlayer>().also { players ->
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(3000, 0) }
        // The create listener fills the list as players appear, so it holds only players made
        // after this call; callers take it just before triggering the send.
        ShadowMediaPlayer.setCreateListener { _, player -> players.add(player) }
    }

    @Test
    fun theTeacherChatsWithAParentByTextAndVoiceAndDeletesAMessage() {
        NimCloud.sendTextMessage("p301", "t101", SessionTypeEnum.P2P, "王老师好")
        val chat = openChatWithParent()
        waitUntil { showsText(chat, "王老师好") }   // the history, unread cleared while shown
        assertEquals("赵建国", chat.findViewById<TextView>(R.id.tvToolTitle).text.toString())
        // Showing the chat clears the unread count left by the seeded message, so the total is 0.
        assertEquals(0, NIMClient.getService(MsgService::class.java).getTotalUnreadCount())

        chat.findViewById<EditText>(R.id.etMessage).setText("明天开家长会")
        chat.findViewById<View>(R.id.btnSend).performClick()
        assertTrue(showsText(chat, "明天开家长会"))

        chat.findViewById<View>(R.id.ivVoice).performClick()   // hold to talk
        idle()
        val record = chat.findViewById<View>(R.id.tvRecord)
        // Layout gives the record view bounds before touches are dispatched, so the point (5, 5)
        // falls inside it.
        chat.screen()
        val down = SystemClock.uptimeMillis()
        record.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        // 3000 ms of looper time pass between down and up, so the voice note lasts 3 seconds and
        // its row shows 3".
        idle(3_000)
        record.dispatchTouchEvent(MotionEvent.obtain(down, down + 3_000, MotionEvent.ACTION_UP, 5f, 5f, 0))
        assertTrue(showsText(chat, "3\""))

        NimCloud.sendTextMessage("p301", "t101", SessionTypeEnum.P2P, "收到")
        waitUntil { showsText(chat, "收到") }

        val rows = chat.findViewById<RecyclerView>(R.id.messageListView)
        // The reply's row is found by its text rather than by index among the bound children.
        val row = (0 until rows.childCount).map { rows.getChildAt(it) }.first { texts(it).contains("收到") }
        row.findViewById<View>(R.id.flContent).performLongClick()
        shadowOf(ShadowDialog.getLatestDialog() as AlertDialog).clickOnItem(1)   // 复制, 删除
        idle()
        assertFalse(showsText(chat, "收到"))
        // Deletion drops the reply from the teacher's store, which leaves the two texts and the
        // audio, whose content is null.
        assertEquals(listOf("王老师好", "明天开家长会", null), history("p301").map { it.content })

        signIn("zhaojianguo", "p123456")
        val parents = history("t101")
        // The parent's store still holds all four messages, so the deletion did not reach the
        // other side: text, text, audio, text.
        assertEquals(listOf(MsgTypeEnum.text, MsgTypeEnum.text, MsgTypeEnum.audio, MsgTypeEnum.text), parents.map { it.msgType })
        assertEquals("明天开家长会", parents[1].content)
    }

    @Test
    fun theAlbumActionSendsThePickedPictureAndVideo() {
        val chat = openChatWithParent()
        chat.findViewById<View>(R.id.ivMore).performClick()
        val actions = chat.screen().findViewById<RecyclerView>(R.id.rvActions)
        // The grid has exactly two actions, and index 0 is the album.
        assertEquals(listOf("相册", "拍摄"), texts(actions))
        actions.getChildAt(0).performClick()
        idle()

        // The album picker was started for a result, and its intent is reused below to hand the
        // pick back.
        val picker = shadowOf(chat).nextStartedActivityForResult
        val photo = File(app.cacheDir, "p.png").apply {
            FileOutputStream(this).use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        // 64 bytes are enough for the file to exist; its length comes from the media info
        // provider, not from its content.
        val video = File(app.cacheDir, "v.mp4").apply { writeBytes(ByteArray(64) { it.toByte() }) }
        // Collection starts here, so only players created while the picked files are sent are
        // counted.
        val players = mediaPlayers()
        shadowOf(chat).receiveResult(picker.intent, Activity.RESULT_OK,
                Intent().putStringArrayListExtra("SELECTED_PHOTOS", arrayListOf(photo.path, video.path)))
        idle()

        assertTrue(chat.screen().findViewById<View>(R.id.ivChatPicture) != null)
        // The types are sorted because the order of the two sends is not asserted.
        assertEquals(listOf(MsgTypeEnum.image, MsgTypeEnum.video), history("p301").map { it.msgType }.sorted())
        assertEquals(listOf(ShadowMediaPlayer.State.END), players.map { it.state })   // the one that read the video's length is let go
    }

    @Test
    fun theCameraActionSendsTheRecordedVideo() {
        val chat = openChatWithParent()
        chat.findViewById<View>(R.id.ivMore).performClick()
        chat.screen().findViewById<RecyclerView>(R.id.rvActions).getChildAt(1).performClick()   // 拍摄
        idle()
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.tvVideo).performClick()

        val recorder = shadowOf(chat).nextStartedActivityForResult
        // The recorder intent names its output file, and the test writes bytes there in place of a
        // real recording.
        val recording = recorder.intent.getStringExtra("EXTRA_DATA_FILE_NAME")!!
        File(recording).apply { parentFile?.mkdirs() }.writeBytes(ByteArray(64) { it.toByte() })
        val players = mediaPlayers()
        // The result hands the same path back under EXTRA_DATA_FILE_NAME, and the chat sends that
        // file as a video.
        shadowOf(chat).receiveResult(recorder.intent, Activity.RESULT_OK, Intent().putExtra("EXTRA_DATA_FILE_NAME", recording))
        idle()

        assertEquals(listOf(MsgTypeEnum.video), history("p301").map { it.msgType })
        assertEquals(listOf(ShadowMediaPlayer.State.END), players.map { it.state })   // the one that read its length is let go
    }
}
