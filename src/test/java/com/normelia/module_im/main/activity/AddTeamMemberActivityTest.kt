/*
 * Checks that the add and delete member screens each open from their start method for a team and
 * show their own toolbar title, with the add screen also hiding the name row's arrow.
 */
package com.normelia.module_im.main.activity

import android.app.Activity
import android.widget.TextView
import com.normelia.module_im.R
import com.normelia.testing.AppTest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

class AddTeamMemberActivityTest : AppTest() {

    @Test
    fun addAndDeleteMemberScreensOpenByTheirStart() {
        // A bare Activity hosts both starts; each launched screen comes from the intent its start
        // fired.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        AddTeamMemberActivity.start(host, "c701")
        val add = launch(startedIntent()!!)
        assertEquals("添加成员", add.findViewById<TextView>(R.id.tvToolTitle).text.toString())
        assertEquals(android.view.View.GONE, add.findViewById<android.view.View>(R.id.ivNameRightArrow).visibility)
        DelTeamMemberActivity.start(host, "c701")
        assertEquals("删除成员", launch(startedIntent()!!).findViewById<TextView>(R.id.tvToolTitle).text.toString())
    }
}
