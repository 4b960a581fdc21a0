/*
 * Checks that a signed-in parent sees the class team 七年级(1)班 in the team list and that tapping the
 * first row starts the team chat screen.
 */
package com.normelia.module_im.main.activity

import android.app.Activity
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.normelia.module_im.R
import com.normelia.module_im.session.activity.TeamMessageActivity
import com.normelia.testing.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class MineTeamsActivityTest : AppTest() {

    @Test
    fun parentSeesHisClassGroupAndOpensItsChat() {
        signIn("zhaojianguo", "p123456")
        // start is called from a throwaway host activity, so the intent it fires can be read back
        // with startedIntent and launched as the real screen.
        MineTeamsActivity.start(Robolectric.buildActivity(Activity::class.java).setup().get())
        val screen = launch(startedIntent()!!)
        val list = screen.findViewById<RecyclerView>(R.id.rvTeams)
        waitUntil { list.adapter?.itemCount ?: 0 > 0 }
        // Measuring and laying out the list at 1080 by 1920 makes RecyclerView create its child
        // rows; without this, getChildAt(0) below would have no row to click.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        assertTrue(texts(list).toString(), "七年级(1)班" in texts(list))
        list.getChildAt(0).performClick()
        // Idling the main looper runs the queued click handling before the started activity is
        // checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(TeamMessageActivity::class.java.name, startedActivity())
    }
}
