/*
 * Checks that a student's class tile opens the timetable, with morning and afternoon blocks
 * listing each period across the weekdays. The main screen's class list is awaited and laid out so
 * its rows exist, and the fourth tile is clicked. The launched schedule screen is then measured at
 * 1080×1920 with exact specs, so its nested rows bind before texts() reads them.
 */
package com.normelia.module_classes.activity

import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.normelia.module_classes.R
import com.normelia.module_main.activity.MainActivity
import com.normelia.testing.AppTest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class ScheduleActivityTest : AppTest() {

    @Test
    fun theClassTileOpensTheTimetableByWeekdayAndPeriod() {
        signIn("zhaozihan", "s123456")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val classes = main.findViewById<RecyclerView>(R.id.rvClass)
        // This student is expected to belong to exactly one class.
        waitUntil { classes.adapter!!.itemCount == 1 }
        classes.measure(0, 0)
        classes.layout(0, 0, 1080, 1920)
        val apps = classes.getChildAt(0).findViewById<RecyclerView>(R.id.rvApp)
        apps.getChildAt(3).performClick()   // 课程表
        // Runs the click's posted work, so the start intent is recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle()

        val schedule = launch(startedIntent()!!)
        val morning = schedule.findViewById<LinearLayout>(R.id.llMorning)
        val afternoon = schedule.findViewById<LinearLayout>(R.id.llAfternoon)
        // Three afternoon rows are the sign that the timetable has loaded.
        waitUntil { afternoon.childCount == 3 }
        schedule.window.decorView.run {
            measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            layout(0, 0, 1080, 1920)
        }

        assertEquals(listOf("周一", "周二", "周三", "周四", "周五"), texts(schedule.findViewById(R.id.weekRecyclerView)))
        assertEquals("08:00-11:40", schedule.findViewById<TextView>(R.id.tvMorningTime).text.toString())
        assertEquals(4, morning.childCount)
        // Each period row reads its label, then subject, teacher, start and end for each day. The
        // first morning row has 1 + 5×4 = 21 entries and the seventh period has 1 + 4×4 = 17.
        assertEquals(listOf("第1节课", "语文", "王芳", "08:00", "08:45", "数学", "李强", "08:00", "08:45",
                "英语", "张敏", "08:00", "08:45", "语文", "王芳", "08:00", "08:45", "数学", "李强", "08:00", "08:45"),
                texts(morning.getChildAt(0)))
        assertEquals(listOf("第7节课", "数学", "李强", "15:50", "16:35", "体育", "陈静", "15:50", "16:35",
                "数学", "李强", "15:50", "16:35", "语文", "王芳", "15:50", "16:35"), texts(afternoon.getChildAt(2)))
    }
}
