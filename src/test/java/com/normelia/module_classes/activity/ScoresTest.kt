/*
 * Exercises the score screens. A parent and a student open a score from the 在线成绩 tile, and a
 * teacher's detail splits the students into viewed and not-viewed pages and sends reminders to
 * parents. openFirstScore walks from the main screen to the tile, the score list and its first
 * row, and each test then launches whatever that row started. Layout at phone size through shown
 * and screen is what makes the lists create rows. server.store records views and reminders, so in
 * the first test the parent's visit puts his child on the viewed page.
 */
package com.normelia.module_classes.activity

import android.app.Activity
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.GridView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.normelia.module_classes.R
import com.normelia.module_classes.fragment.ScoreDetailReadFragment
import com.normelia.module_main.activity.MainActivity
import com.normelia.testing.AppTest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class ScoresTest : AppTest() {

    /** Lays [view] out on a phone-sized screen, so that its lists bind their rows. */
    private fun shown(view: View): View = view.apply {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
    }

    private fun Activity.screen(): View = shown(window.decorView)

    /** The online-scores screen, opened by the 在线成绩 tile of the first class on the main screen, with its first row tapped. */
    private fun openFirstScore() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val classes = main.findViewById<RecyclerView>(R.id.rvClass)
        waitUntil { classes.adapter!!.itemCount > 0 }
        main.screen()
        val tiles = classes.getChildAt(0).findViewById<RecyclerView>(R.id.rvApp)
        (0 until tiles.childCount).map { tiles.getChildAt(it) }.first { texts(it) == listOf("在线成绩") }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val host = launch(startedIntent()!!)
        val rows = host.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { rows.adapter!!.itemCount > 1 }   // a row and the load-more footer
        host.screen()
        // The first child is the first score row, and clicking it starts the screen each test
        // launches next.
        rows.getChildAt(0).performClick()
    }

    @Test
    fun theTeacherSeesWhoHasViewedAScoreAndRemindsTheParentsOfTheOthers() {
        signIn("wuhaitao", "p123456")   // 吴浩然's father opens the score from his list
        openFirstScore()
        val ranking = launch(startedIntent()!!)
        // Waiting for the ranking to show the child's name lets the visit finish before the
        // teacher signs in.
        waitUntil { "吴浩然" in texts(ranking.screen()) }

        signIn("wangfang", "t123456")
        openFirstScore()
        val detail = launch(startedIntent()!!) as FragmentActivity
        // associateBy keys the pages by isRead: true is the viewed page and false the not-viewed
        // page. Two pages with the same flag would leave only the last.
        val pages = detail.supportFragmentManager.fragments.filterIsInstance<ScoreDetailReadFragment>().associateBy { it.isRead }
        waitUntil { pages.getValue(false).list.isNotEmpty() }
        detail.screen()
        assertEquals(listOf("吴浩然", "328"), texts(pages.getValue(true).requireView()))
        // Each not-viewed student shows a name and total, followed by the notify action.
        assertEquals(listOf("赵子涵", "365", "周子轩", "348", "通知家长"), texts(pages.getValue(false).requireView()))

        pages.getValue(false).requireView().findViewById<View>(R.id.tvNotify).performClick()
        // The reminder is sent only after the dialog's positive button.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { server.store.scoreReminders.isNotEmpty() }
        // single() requires exactly one recorded reminder, which lists three parent ids in this
        // order.
        assertEquals(listOf("p301", "p302", "p303"), server.store.scoreReminders.single().parentGuids)
    }

    @Test
    fun aStudentSeesHerScoreAndPlaceInEachSubject() {
        signIn("zhaozihan", "s123456")
        openFirstScore()
        val ranking = launch(startedIntent()!!)
        waitUntil { "赵子涵" in texts(ranking.screen()) }

        assertEquals(listOf("成绩排名", "赵子涵", "七年级(1)班", "总分", "365", "第1名",
                "语文", "92", "第1名", "数学", "88", "第2名", "英语", "95", "第1名", "生物", "90", "第1名"),
                texts(ranking.screen()))
        // Her view is recorded under score 501 with only her id.
        assertEquals(setOf("s201"), server.store.scoresViewed[501L])
    }

    @Test
    fun thePublishScoresScreenOpensItsSubjectGrid() {
        // A bare Activity hosts the start, and this test signs no one in.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        PublishScoresActivity.start(host)
        val publish = launch(startedIntent()!!)
        publish.findViewById<View>(R.id.clSubject).performClick()
        val subjects = launch(startedIntent()!!)
        val grid = subjects.findViewById<GridView>(R.id.gvSubject)
        subjects.screen()

        // 15 subjects are offered; each cell shows a one-character mark and then the full name, so
        // four texts cover two cells.
        assertEquals(15, grid.adapter.count)
        assertEquals(listOf("语", "语文", "数", "数学"), texts(grid).take(4))
    }
}
