/*
 * Checks the two main tabs after signIn. The class tab lists the user's class with its app tiles,
 * and starting the screen also syncs the user's message records into the local repository. The
 * contacts tab opens three other screens; each click is checked against the next started intent.
 */
package com.normelia.module_main.activity

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.normelia.module.common.model.MessageRecord
import com.normelia.module.common.repository.CommRepository
import com.normelia.module_im.contacts.ContactActivity
import com.normelia.module_im.main.activity.MineTeamsActivity
import com.normelia.module_main.R
import com.normelia.testing.AppTest
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

class MainActivityTest : AppTest() {

    @Test
    fun theMainScreenShowsMyClassesWithTheirAppsAndSyncsMyMessageRecords() {
        val user = signIn("zhaojianguo", "p123456")
        // The record is added on the server before the screen starts, so the sync that starts with
        // the screen finds it.
        server.addMessageRecord(user.userGuid, MessageRecord(9, 1, 4))

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val classes = activity.findViewById<RecyclerView>(R.id.rvClass)
        waitUntil { classes.adapter!!.itemCount == 1 }
        // Forces a measure and layout pass so the RecyclerView creates its row views; texts()
        // reads only child views, and any size large enough to hold the rows works.
        classes.measure(0, 0)
        classes.layout(0, 0, 1080, 1920)

        // texts() walks visible views depth first, so the class name comes before its tiles in
        // their on-screen order.
        assertEquals(listOf("七年级(1)班", "在线作业", "在线成绩", "班级通讯录", "课程表", "通知", "请假"), texts(classes))
        // The sync finishes after the list is shown, so the local repository is polled until
        // record 9 appears.
        waitUntil { runBlocking { CommRepository.queryMessageRecordsByIds(listOf(9)) } == listOf(MessageRecord(9, 1, 4)) }
    }

    @Test
    fun theContactsTabOpensTheOrganisationMyGroupsAndSearch() {
        signIn("wangfang", "t123456")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Switches to the contacts tab first. The three clicks after it each start one screen,
        // checked in the order they were started.
        activity.findViewById<View>(R.id.rbContacts).performClick()

        activity.findViewById<View>(R.id.tvOrganization).performClick()
        assertEquals(ContactActivity::class.java.name, startedActivity())
        activity.findViewById<View>(R.id.tvMineTeams).performClick()
        assertEquals(MineTeamsActivity::class.java.name, startedActivity())
        activity.findViewById<View>(R.id.tvSearch).performClick()
        assertEquals(GlobalSearchActivity::class.java.name, startedActivity())
    }
}
