/*
 * Tests the teachers-only view of class team c701. The first test seeds one parent message and one
 * teacher message, then has the signed-in teacher send another. It then opens the view from the
 * chat's toolbar menu and checks that only teachers' messages remain. Picking a single teacher in
 * the drawer then narrows the list further. The second test stops the view before its loading
 * finishes and checks that the messages still appear after a restart.
 */
package com.normelia.module_im.main.activity

import android.Manifest
import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.netease.nimlib.sdk.NimCloud
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.normelia.module_im.R
import com.normelia.module_im.session.SessionHelper
import com.normelia.module_im.session.activity.BaseMessageActivity
import com.normelia.testing.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class TeacherMessageActivityTest : AppTest() {

    /** Lays the screen out phone-sized, so that the message list binds its rows. */
    private fun Activity.screen(): View = window.decorView.apply {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
    }

    @Test
    fun theTeachersOnlyViewOfAClassTeamShowsTheTeachersMessageNotTheParents() {
        // Both messages are seeded before sign-in, so they are already in the team's history when
        // the chat opens.
        NimCloud.sendTextMessage("p301", "c701", SessionTypeEnum.Team, "孩子今天请假")
        NimCloud.sendTextMessage("t102", "c701", SessionTypeEnum.Team, "下午数学测验")
        signIn("wangfang", "t123456")
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        SessionHelper.startTeamSession(Robolectric.buildActivity(Activity::class.java).setup().get(), "c701")
        val chat = launch(startedIntent()!!) as BaseMessageActivity
        chat.findViewById<EditText>(R.id.etMessage).setText("明天交作业")
        chat.findViewById<View>(R.id.btnSend).performClick()
        waitUntil { texts(chat.screen()).containsAll(listOf("孩子今天请假", "明天交作业")) }

        // performIdentifierAction returns true only when an item with that id is found and
        // handled, so this also asserts that the menu entry exists.
        assertTrue(chat.toolbar!!.menu.performIdentifierAction(R.id.menuTeacherMessage, 0))
        val teachersOnly = launch(startedIntent()!!)
        waitUntil { "明天交作业" in texts(teachersOnly.screen()) }
        // The parent's message is filtered out here, although the chat showed it just before.
        assertFalse("孩子今天请假" in texts(teachersOnly.screen()))
        assertEquals("教师发言", teachersOnly.findViewById<TextView>(R.id.tvToolTitle).text.toString())

        teachersOnly.findViewById<View>(R.id.ivMenu).performClick()   // the drawer lists the team's teachers
        val drawer = teachersOnly.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { "李强" in texts(teachersOnly.screen()) }
        // The parent account's name must not appear among the team's teachers in the drawer.
        assertFalse("赵建国" in texts(drawer))
        Thread.sleep(250)   // the screen drops a second tap within 0.2 s
        (0 until drawer.childCount).map { drawer.getChildAt(it) }.first { "李强" in texts(it) }.performClick()
        // The second pause keeps the confirm tap outside the 0.2 s window that follows the row
        // tap.
        Thread.sleep(250)
        // Confirming applies the pick: the wait below needs the picked teacher's message kept and
        // the signed-in teacher's own message dropped.
        teachersOnly.findViewById<View>(R.id.tvConfirm).performClick()
        // only 李强's messages now
        waitUntil { texts(teachersOnly.screen()).let { "下午数学测验" in it && "明天交作业" !in it } }
    }

    @Test
    fun theTeachersOnlyViewLeftBeforeItsTeachersLoadShowsThemOnReturn() {
        NimCloud.sendTextMessage("t102", "c701", SessionTypeEnum.Team, "下午数学测验")
        signIn("wangfang", "t123456")
        TeacherMessageActivity.start(Robolectric.buildActivity(Activity::class.java).setup().get(), "c701")
        // The lifecycle is driven by hand through the controller, so the screen can be paused and
        // stopped before its loads complete.
        val controller = Robolectric.buildActivity(TeacherMessageActivity::class.java, startedIntent()).create().start().resume()
        controller.pause().stop()   // the teacher leaves before the team's teachers come back
        // Idling after stop delivers the pending results while the screen is out of the
        // foreground.
        shadowOf(Looper.getMainLooper()).idle()

        // The same instance is brought back through restart, start, resume and visible, and the
        // wait checks that the message shows without creating a new activity.
        controller.restart().start().resume().visible()
        waitUntil { "下午数学测验" in texts(controller.get().screen()) }
    }
}
