/*
 * Checks the subject picker used for results. It is started for result with a request code and
 * lists the subjects, and a tapped row finishes the screen with RESULT_OK and the subject's name
 * and id as extras. Robolectric records the for-result start on the caller, and launching that
 * recorded intent builds the picker.
 */
package com.normelia.module_classes.activity

import android.app.Activity
import android.widget.ListView
import com.normelia.module_classes.R
import com.normelia.testing.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class SubjectListActivityTest : AppTest() {

    @Test
    fun aTappedSubjectGoesBackToThePublishScreen() {
        signIn("wangfang", "t123456")
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        SubjectListActivity.startForResult(caller, 0x555)   // PublishHomeworkActivity.REQUEST_CODE_SUBJECT
        val started = shadowOf(caller).nextStartedActivityForResult
        assertEquals(0x555, started.requestCode)
        val screen = launch(started.intent)
        waitUntil { "数学" in texts(screen.window.decorView) }
        // The list must include the 科目 header and the five subjects.
        assertTrue(listOf("科目", "语文", "数学", "英语", "生物", "体育").all { it in texts(screen.window.decorView) })

        val listView = screen.findViewById<ListView>(R.id.listView)
        // Position 1 and id 1 select the second row, which yields 数学 and id 2 in the result.
        listView.performItemClick(listView.getChildAt(1), 1, 1)

        // The tap alone finishes the screen, with no separate confirm.
        assertTrue(screen.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        val result = shadowOf(screen).resultIntent
        assertEquals("数学", result.getStringExtra("arg_subject_name"))
        assertEquals(2L, result.getLongExtra("arg_subject_id", 0))
    }
}
