/*
 * Covers the messages tab of the main screen. openMessages builds the main activity and switches
 * to the tab, and layOut sizes the window so the lists bind their rows. One test sends a P2P text
 * as the teacher, switches to the parent, and checks the recent-session row, the unread count in
 * the tab label and the chat that the row opens. Another test raises a broken network and a web
 * client sign-in and checks both bars, with the multiport bar opening the device list. The last
 * test checks that a homework published from the teacher's side reaches the parent's homework
 * list, which is opened from a class app.
 */
package com.normelia.module_im.main.fragment

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.NimCloud
import com.netease.nimlib.sdk.StatusCode
import com.netease.nimlib.sdk.auth.ClientType
import com.netease.nimlib.sdk.auth.OnlineStatus
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.normelia.module_im.R
import com.normelia.module_im.main.activity.MultiportActivity
import com.normelia.module_im.session.activity.P2PMessageActivity
import com.normelia.module_main.activity.MainActivity
import com.normelia.testing.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class SessionListFragmentTest : AppTest() {

    /** The main screen with its messages tab open, laid out phone-sized. */
    private fun openMessages(): Activity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Clicking the tab's radio button brings up the session list, and idling lets that switch
        // and its first load run.
        main.findViewById<View>(R.id.rbSession).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return main
    }

    private fun Activity.layOut(): Activity = apply {
        window.decorView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        window.decorView.layout(0, 0, 1080, 1920)
    }

    @Test
    fun theParentSeesTheTeachersTextUnreadOnTheTabAndOpensTheChat() {
        signIn("wangfang", "t123456")
        // The message is sent while signed in as the teacher; the second signIn then makes the
        // parent the reader, so the row counts it as one unread.
        NIMClient.getService(MsgService::class.java).sendMessage(
                MessageBuilder.createTextMessage("p301", SessionTypeEnum.P2P, "明天带直尺"), false)
        signIn("zhaojianguo", "p123456")

        val main = openMessages()
        val rows = main.findViewById<RecyclerView>(R.id.recent_list)
        // Waiting for exactly one item makes row 0, after layout, the teacher's session.
        waitUntil { rows.adapter!!.itemCount == 1 }
        main.layOut()
        val shown = texts(rows.getChildAt(0))
        // The row's texts must include the sender's name, the message and the unread count 1.
        assertTrue(shown.toString(), shown.containsAll(listOf("王芳", "明天带直尺", "1")))
        // The tab label carries the same total unread count in brackets.
        assertEquals("消息(1)", main.findViewById<TextView>(R.id.rbSession).text.toString())

        rows.getChildAt(0).performClick()
        val chat = startedIntent()!!
        assertEquals(P2PMessageActivity::class.java.name, chat.component!!.className)
    }

    @Test
    fun theBarsShowABrokenNetworkAndAnotherDeviceWhichOpensTheDeviceList() {
        signIn("zhaojianguo", "p123456")
        val main = openMessages()

        OnlineStatus.change(StatusCode.NET_BROKEN)   // the NIM stand-in reports the network gone
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(main.getString(R.string.net_broken), main.findViewById<TextView>(R.id.notifyBarText).text.toString())
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.notifyBar).visibility)

        // A second client of p301 signing in on the web makes the multiport bar name that client
        // type.
        NimCloud.otherClientSignsIn("p301", ClientType.Web)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("其他设备已登录：网页版", main.findViewById<TextView>(R.id.multiport_desc_label).text.toString())
        main.findViewById<View>(R.id.multiportBar).performClick()
        val devices = launch(startedIntent()!!)
        assertEquals(MultiportActivity::class.java, devices.javaClass)
        // The device list must hold exactly one entry, the web client.
        waitUntil { texts(devices.findViewById(R.id.rvClients)) == listOf("网页版") }
    }

    @Test
    fun theParentsHomeworkListShowsAHomeworkTheTeacherPublishes() {
        signIn("wangfang", "t123456")
        signIn("zhaojianguo", "p123456")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()   // its messages tab observes
        val classes = main.findViewById<RecyclerView>(R.id.rvClass)
        // rvClass fills asynchronously, so the test waits for it before layout and then taps the
        // first app of the first class.
        waitUntil { classes.adapter!!.itemCount > 0 }
        main.layOut()
        classes.getChildAt(0).findViewById<RecyclerView>(R.id.rvApp).getChildAt(0).performClick()   // 在线作业
        shadowOf(Looper.getMainLooper()).idle()
        val homework = launch(startedIntent()!!)
        val rows = homework.findViewById<RecyclerView>(R.id.recyclerView)
        // The mask view is the list's empty state, and it has to appear before anything is
        // published.
        waitUntil { homework.findViewById<View>(R.id.maskView).visibility == View.VISIBLE }   // nothing yet

        publishHomeworkFromTheTeachersPhone("背诵古诗", "第三单元练习")

        // The wait needs more than one adapter item; the published homework is then expected in
        // the first bound row.
        waitUntil { rows.adapter!!.itemCount > 1 }
        homework.layOut()
        assertTrue(texts(rows.getChildAt(0)).contains("背诵古诗"))
    }
}
