/*
 * Checks the class-app actions and homework cards of team chats. tapAction opens the "+" grid,
 * taps the cell whose only text is the given title, and idles so that its handler runs. In the
 * first test, 作业 in class team c701 starts the online homework screen with the class id and
 * isHomework set. In a team made by createTeam, the same action shows a toast and starts nothing.
 * In the second test, a homework is published while the parent has the chat open, and the test
 * checks the card's texts and the detail screen it opens.
 */
package com.normelia.module_im.session

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.normelia.module_classes.activity.HomeworkDetailActivity
import com.normelia.module_classes.activity.OnlineHomeworkActivity
import com.normelia.module_im.R
import com.normelia.testing.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The class apps and cards of a team chat. */
class ClassCardsTest : AppTest() {

    /** Lays the screen out phone-sized, so that its lists bind their rows. */
    private fun Activity.screen(): View = window.decorView.apply {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
    }

    /** Opens the chat of the team [tid] as the session list does. */
    private fun openTeamChat(tid: String): Activity {
        SessionHelper.startTeamSession(Robolectric.buildActivity(Activity::class.java).setup().get(), tid)
        return launch(startedIntent()!!)
    }

    private fun rowsOf(list: RecyclerView): List<View> = (0 until list.childCount).map { list.getChildAt(it) }

    /** Taps the action [title] of the chat's "+" grid. */
    private fun tapAction(chat: Activity, title: String) {
        chat.findViewById<View>(R.id.ivMore).performClick()
        rowsOf(chat.screen().findViewById(R.id.rvActions)).first { texts(it) == listOf(title) }.performClick()
        // Idling the chat's main looper runs the click's handler before startedIntent is read.
        shadowOf(chat.mainLooper).idle()
    }

    @Test
    fun theHomeworkActionOpensTheClassHomeworkOrSaysTheTeamHasNoClass() {     // J80
        signIn("wangfang", "t123456")

        tapAction(openTeamChat("c701"), "作业")
        val homework = startedIntent()!!
        assertEquals(OnlineHomeworkActivity::class.java.name, homework.component!!.className)
        assertEquals("c701", homework.getStringExtra("key_class_id"))
        assertTrue(homework.getBooleanExtra("isHomework", false))

        // The team made here gets the same action, which this time must refuse with a toast.
        tapAction(openTeamChat(createTeam("兴趣小组", "t102")), "作业")
        assertEquals("该群不能发布作业", ShadowToast.getTextOfLatestToast())
        // startedIntent returns null after the refusal, meaning no screen was started.
        assertEquals(null, startedIntent())
    }

    @Test
    fun aHomeworkCardArrivesInTheOpenChatAndOpensTheHomework() {     // J81
        signIn("wangfang", "t123456")
        signIn("zhaojianguo", "p123456")
        val chat = openTeamChat("c701")

        publishHomeworkFromTheTeachersPhone("背诵《春》", "明天抽查")

        val list = chat.findViewById<RecyclerView>(R.id.messageListView)
        // screen() is called inside the poll, so the list is laid out again on every check and
        // binds the card once it arrives.
        waitUntil { chat.screen(); rowsOf(list).any { "查看详情" in texts(it) } }
        // single() also asserts that the card is the only message row.
        val card = rowsOf(list).single()
        assertEquals(listOf("王芳", "背诵《春》", "明天抽查", "处理进度：", "0/2", "查看详情"), texts(card))   // none of the two has handed in
        card.findViewById<View>(R.id.tvLook).performClick()
        val detail = startedIntent()!!
        assertEquals(HomeworkDetailActivity::class.java.name, detail.component!!.className)
        // The detail intent must carry the id of the one homework in the server store; 0 is only
        // the default used when the extra is missing.
        assertEquals(server.store.homework.homeworks.single().id, detail.getLongExtra("key_homework_id", 0))
    }
}
