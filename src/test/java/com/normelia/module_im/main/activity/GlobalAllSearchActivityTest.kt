/*
 * Tests the global search across homework, contacts, scores and chat records. Each test seeds data
 * through ClassNetwork or NimCloud, opens the search, and submits a keyword with search. It then
 * selects a tab by title with tab and taps a row with tapRow, checking the intent or screen that
 * follows. The result lists sit inside the view pager's pages, so lists finds every RecyclerView
 * or ListView there, and tab waits until one of them shows the expected text.
 */
package com.normelia.module_im.main.activity

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.normelia.module_classes.activity.HomeworkDetailActivity
import com.normelia.module_classes.activity.ScoreRankingActivity
import com.normelia.module_classes.params.ParamsPublishHomework
import com.normelia.module_im.R
import com.normelia.module_im.session.search.DisplayMessageActivity
import com.normelia.module_main.activity.MainActivity
import com.normelia.module_main.network.ClassNetwork
import com.netease.nimlib.sdk.NimCloud
import com.normelia.testing.AppTest
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class GlobalAllSearchActivityTest : AppTest() {

    /** Lays the screen out phone-sized, so that its lists bind their rows. */
    private fun Activity.screen(): View = window.decorView.apply {
        shadowOf(Looper.getMainLooper()).idle()
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
    }

    /** Opens the search from the main screen's 通讯录 tab. */
    private fun openSearch(): Activity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Switches to the contacts tab first, since the search entry is on that tab.
        main.findViewById<View>(R.id.rbContacts).performClick()
        main.findViewById<View>(R.id.tvAllSearch).performClick()
        return launch(startedIntent()!!)
    }

    private fun search(screen: Activity, keyword: String) {
        screen.findViewById<EditText>(R.id.searchEdit).setText(keyword)
        Thread.sleep(250)   // the screen drops a second tap within 0.2 s
        screen.findViewById<View>(R.id.tvSearch).performClick()
    }

    /** Shows the tab titled [title]; waits until one of its lists shows [text] and answers that list. */
    private fun tab(screen: Activity, title: String, text: String): ViewGroup {
        val tabs = screen.findViewById<TabLayout>(R.id.tabLayout)
        (0 until tabs.tabCount).map { tabs.getTabAt(it)!! }.first { it.text == title }.select()
        var list: ViewGroup? = null
        waitUntil {
            // Layout runs on every check, because pager pages and their rows bind only after
            // layout.
            screen.screen()
            list = lists(screen.findViewById(R.id.viewPager)).firstOrNull { text in texts(it) }
            list != null
        }
        return list!!
    }

    /**
     * Stops at the first RecyclerView or ListView on each path and doesn't look inside it, so a
     * list nested in another comes back as its outer list.
     */
    private fun lists(view: View): List<ViewGroup> = when (view) {
        is RecyclerView, is ListView -> listOf(view as ViewGroup)
        is ViewGroup -> (0 until view.childCount).flatMap { lists(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun tapRow(list: ViewGroup, text: String) {
        Thread.sleep(250)   // the screen drops a second tap within 0.2 s
        val row = (0 until list.childCount).map { list.getChildAt(it) }.first { text in texts(it) }
        // A ListView reacts to a row through performItemClick with the row's position; other lists
        // get a plain click on the row.
        if (list is ListView) list.performItemClick(row, list.getPositionForView(row), 0) else row.performClick()
    }

    /**
     * Publishes straight through the network layer for class c701, with no screen involved.
     */
    private fun publishHomework(title: String) = runBlocking {
        ClassNetwork.publishHomework(ParamsPublishHomework(classGuid = "c701", content = "练习册", isOnline = 1, isSelectParents = 1,
                isSelectStudents = 1, schoolId = 1001, subject = "数学", title = title, startTime = "2026-01-01 08:00",
                endTime = "2099-01-01 08:00", subjectId = 2, teacherGuid = "t101"))
    }

    @Test
    fun theTeacherFindsTheSeededAndTheNewHomeworkByKeywordAndOpensOne() {
        signIn("wangfang", "t123456")
        publishHomework("数学第三单元测验")
        publishHomework("语文阅读理解")
        val screen = openSearch()
        // With the field empty, the search refuses and shows a toast.
        screen.findViewById<View>(R.id.tvSearch).performClick()
        assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast())

        // Published after the screen opened, so only a search that asks the server again can find
        // it.
        publishHomework("数学练习二")
        search(screen, "数学")
        val shown = texts(tab(screen, "作业", "数学练习二"))
        assertTrue(shown.toString(), shown.containsAll(listOf("数学练习二", "数学第三单元测验")))
        // The homework without the keyword must not be listed.
        assertFalse("语文阅读理解" in shown)
        tab(screen, "通讯录", "李强 - 数学组")   // the address book tab finds the maths teacher

        // Switching back to the homework tab yields its list again, and a row other than the
        // newest is opened.
        tapRow(tab(screen, "作业", "数学练习二"), "数学第三单元测验")
        val detail = launch(startedIntent()!!)
        assertTrue(detail is HomeworkDetailActivity)
        waitUntil { "数学第三单元测验" in texts(detail.screen()) }
    }

    @Test
    fun aParentFindsHerChildsScoreAndOpensItsRanking() {
        signIn("zhaojianguo", "p123456")
        // Opened directly by intent rather than from the main screen.
        val screen = launch(Intent(app, GlobalAllSearchActivity::class.java))
        search(screen, "期中")
        tapRow(tab(screen, "成绩", "期中考试"), "期中考试")
        val ranking = startedIntent()!!
        assertEquals(ScoreRankingActivity::class.java.name, ranking.component!!.className)
        // The ranking opens for score 501 and for the child's guid, not the parent's.
        assertEquals(501L, ranking.getLongExtra("key_achievement_id", 0))
        assertEquals("s201", ranking.getStringExtra("key_user_guid"))
    }

    @Test
    fun chatRecordsAreFoundAcrossConversationsAndOpenInTheirConversation() {
        NimCloud.sendTextMessage("p301", "t101", SessionTypeEnum.P2P, "王老师，数学作业写完了")
        NimCloud.sendTextMessage("p302", "c701", SessionTypeEnum.Team, "明天数学课带尺子吗")
        NimCloud.sendTextMessage("p301", "c701", SessionTypeEnum.Team, "数学课要带尺子")
        // Seeds one direct message and three team messages. Two of the team messages contain the
        // keyword, so the team's hits are folded into one row reading 2条相关聊天记录.
        NimCloud.sendTextMessage("p301", "c701", SessionTypeEnum.Team, "谢谢老师")
        signIn("wangfang", "t123456")
        val screen = launch(Intent(app, GlobalAllSearchActivity::class.java))
        search(screen, "数学")
        val list = tab(screen, "聊天记录", "2条相关聊天记录")
        assertTrue(texts(list).toString(), texts(list).containsAll(listOf("聊天记录", "赵建国", "王老师，数学作业写完了", "2条相关聊天记录")))

        // A single hit opens the message in its conversation.
        tapRow(list, "王老师，数学作业写完了")
        val one = launch(startedIntent()!!)
        assertTrue(one is DisplayMessageActivity)
        assertTrue("王老师，数学作业写完了" in texts(one.screen()))

        // The folded row opens that conversation's list of hits.
        tapRow(list, "2条相关聊天记录")
        val detail = launch(startedIntent()!!)
        val hits = detail.findViewById<ListView>(R.id.searchResultList)
        detail.screen()
        shadowOf(Looper.getMainLooper()).idle()
        // Only lines with the keyword are kept, and the later message comes first, so the hits run
        // in reverse order of sending.
        assertEquals(listOf("数学课要带尺子", "明天数学课带尺子吗"), texts(hits).filter { "数学" in it })
        tapRow(hits, "明天数学课带尺子吗")
        val other = launch(startedIntent()!!)
        // Opening a hit shows its conversation, including a later message without the keyword.
        assertTrue(texts(other.screen()).containsAll(listOf("明天数学课带尺子吗", "谢谢老师")))
    }
}
