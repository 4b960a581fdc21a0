/*
 * Drives the personal card of account s201 as opened by the teacher account, which the friend
 * calls below name t101. openStudentCard is the shared setup for both tests. It signs in, starts
 * the card through the screen's own start method, and waits until the phone number 13900000201 is
 * shown, which marks the profile as bound. One test checks the profile and guardian fields and
 * that sending a message opens a P2P chat carrying the account extra. The other walks a friend
 * request through acceptance and removal.
 */
package com.normelia.module_im.main.activity

import android.app.Activity
import android.app.AlertDialog
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.netease.nimlib.sdk.friend.FriendCloud
import com.normelia.module_im.R
import com.normelia.module_im.session.activity.P2PMessageActivity
import com.normelia.testing.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class PersonalInfoActivityTest : AppTest() {

    /**
     * Runs everything queued on the main looper, so posted callbacks and view updates land before
     * the next assertion.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The teacher opens the card of 赵子涵 (s201) as the address books do. */
    private fun openStudentCard(): PersonalInfoActivity {
        signIn("wangfang", "t123456")
        PersonalInfoActivity.start(Robolectric.buildActivity(Activity::class.java).setup().get(), "s201")
        val card = launch(startedIntent()!!) as PersonalInfoActivity
        // The looper is idled inside the poll so that loading callbacks can run between checks.
        waitUntil { idle(); texts(card.window.decorView).contains("13900000201") }
        return card
    }

    @Test
    fun aTeacherSeesAStudentsCardAndSendsAMessage() {
        val card = openStudentCard()
        val shown = texts(card.window.decorView)
        assertTrue(shown.containsAll(listOf("赵子涵", "学生", "13900000201", "赵建国", "13700000301")))

        card.findViewById<TextView>(R.id.tvSendMsg).performClick()
        val chat = startedIntent()!!
        assertEquals(P2PMessageActivity::class.java.name, chat.component!!.className)
        assertEquals("s201", chat.getStringExtra("account"))
    }

    @Test
    fun aFriendRequestOnceAcceptedTurnsIntoRemoveAndRemovingEndsTheFriendship() {
        val card = openStudentCard()
        card.findViewById<TextView>(R.id.tvAddFriend).performClick()
        // Confirming the dialog sends the request, but the add button stays visible because
        // nothing has been accepted yet.
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("添加好友请求发送成功", ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, card.findViewById<TextView>(R.id.tvAddFriend).visibility)

        // Acceptance happens on the student's side, and the open card has to react without being
        // reopened: add hides and remove shows.
        FriendCloud.accept("s201", "t101")
        idle()
        assertEquals(View.GONE, card.findViewById<TextView>(R.id.tvAddFriend).visibility)
        assertEquals(View.VISIBLE, card.findViewById<TextView>(R.id.tvRemoveFriend).visibility)

        Thread.sleep(250)   // the screen drops a second tap within 0.2 s
        card.findViewById<TextView>(R.id.tvRemoveFriend).performClick()
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("删除好友成功", ShadowToast.getTextOfLatestToast())
        // Removing the friend finishes the card, and the cloud no longer reports t101 and s201 as
        // friends.
        assertTrue(card.isFinishing)
        assertFalse(FriendCloud.areFriends("t101", "s201"))
    }
}
