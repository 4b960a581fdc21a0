/*
 * Uses class team c701's chat to check read receipts and @-mentions. openClassChat signs in and
 * opens the team chat through SessionHelper. In the receipt test the teacher sends a message, and
 * then a student and a parent each open the chat, which counts as reading it. The teacher's row
 * then reports 2 read and 9 unread, and the receipt screen's two fragments list members under role
 * headings. In the mention test, typing @ after 请 starts the selector for a result. Two members
 * are picked there, and the result is fed back into the chat input.
 */
package com.normelia.module_im.session

import android.app.Activity
import android.view.View
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.normelia.module_im.R
import com.normelia.module_im.session.activity.AckMsgInfoActivity
import com.normelia.module_im.session.activity.BaseMessageActivity
import com.normelia.module_im.session.fragment.ReadMsgInfoAckFragment
import com.normelia.module_im.uikit.business.ait.selector.AitSelectorActivity
import com.normelia.testing.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The class team c701's chat: read receipts of a message and @-mentions. */
class ReadReceiptAndAitTest : AppTest() {

    /** Lays the screen out phone-sized, so that its lists bind their rows. */
    private fun Activity.screen(): View = window.decorView.apply {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
    }

    /** [loginName] opens the class team's chat as the session list does. */
    private fun openClassChat(loginName: String, password: String): BaseMessageActivity {
        signIn(loginName, password)
        SessionHelper.startTeamSession(Robolectric.buildActivity(Activity::class.java).setup().get(), "c701")
        return launch(startedIntent()!!) as BaseMessageActivity
    }

    private fun rowsOf(list: RecyclerView): List<View> = (0 until list.childCount).map { list.getChildAt(it) }

    @Test
    fun twoMembersReadTheTeachersMessageAndTheReceiptScreenListsWhoHasAndHasNot() {
        val sent = openClassChat("wangfang", "t123456")
        sent.findViewById<EditText>(R.id.etMessage).setText("明天春游")
        sent.findViewById<View>(R.id.btnSend).performClick()
        // None of the 11 other members has opened the chat yet, so the label reads 0 read, 11
        // unread.
        waitUntil { texts(sent.screen()).contains("0人已读，11人未读") }

        for ((loginName, password) in listOf("zhaozihan" to "s123456", "zhaojianguo" to "p123456")) {
            val chat = openClassChat(loginName, password)
            // Each member opens the chat in turn, and the next openClassChat call signs the next
            // member in.
            waitUntil { texts(chat.screen()).contains("明天春游") }   // shown: read
        }

        val chat = openClassChat("wangfang", "t123456")
        // The teacher reopens the chat: the two members above have read it, which leaves 9 of the
        // 11 unread.
        waitUntil { texts(chat.screen()).contains("2人已读，9人未读") }
        chat.findViewById<View>(R.id.tvAck).performClick()
        val receipts = launch(startedIntent()!!) as FragmentActivity
        assertTrue(receipts is AckMsgInfoActivity)
        // Both pages are ReadMsgInfoAckFragment instances, told apart by isRead; view!! requires
        // each one to have created its view already.
        fun page(read: Boolean) = receipts.supportFragmentManager.fragments.filterIsInstance<ReadMsgInfoAckFragment>().first { it.isRead == read }.view!!
        waitUntil { receipts.screen(); texts(page(true)).isNotEmpty() && texts(page(false)).isNotEmpty() }
        // Each name follows its role heading, and a heading appears only when a member of that
        // role is listed, so the read page has no teachers' heading.
        assertEquals(listOf("家长", "赵建国", "学生", "赵子涵"), texts(page(true)))
        // The unread page lists nine names under the headings, four teachers, three parents and
        // two students, which matches the 9 in the label.
        assertEquals(listOf("老师", "李强", "张敏", "刘洋", "陈静", "家长", "林梅", "孙丽", "吴海涛", "学生", "周子轩", "吴浩然"), texts(page(false)))
    }

    @Test
    fun typingAtInTheTeamChatPicksTwoMembersWhoseNamesGoIntoTheInput() {
        val chat = openClassChat("wangfang", "t123456")
        val input = chat.findViewById<EditText>(R.id.etMessage)
        input.setText("请")
        input.setSelection(1)
        // The @ is inserted at position 1, at the cursor set above, the way typing would place it;
        // the selector start is then read from the chat's shadow.
        input.text.insert(1, "@")   // typed at the cursor
        val request = shadowOf(chat).nextStartedActivityForResult
        // The selector is built from the request intent, so it receives the extras the chat sent.
        val selector = Robolectric.buildActivity(AitSelectorActivity::class.java, request.intent).setup().get()
        val list = selector.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { selector.screen(); rowsOf(list).any { texts(it) == listOf("周子轩") } }
        assertFalse(rowsOf(list).any { texts(it) == listOf("王芳") })   // not oneself
        rowsOf(list).first { texts(it) == listOf("周子轩") }.performClick()
        rowsOf(list).first { texts(it) == listOf("吴浩然") }.performClick()
        selector.findViewById<View>(R.id.btnConfirm).performClick()

        assertTrue(selector.isFinishing)
        // The selector's result code and intent are handed back to the chat by hand, through the
        // original request intent.
        shadowOf(chat).receiveResult(request.intent, shadowOf(selector).resultCode, shadowOf(selector).resultIntent)
        // In the expected text the second pick comes before the first, and each name is followed
        // by a space.
        assertEquals("请@吴浩然 @周子轩 ", input.text.toString())
    }
}
