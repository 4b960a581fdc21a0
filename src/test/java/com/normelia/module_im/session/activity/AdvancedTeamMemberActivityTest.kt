package com.normelia.module_im.session.activity

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import com.netease.nimlib.sdk.NimCloud
import com.normelia.testing.AppTest
import kotlinx.android.synthetic.main.im_activity_advanced_team_member.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class AdvancedTeamMemberActivityTest : AppTest() {

    @Test
    fun ownerChecksAParentAndRemovesHim() {
        signIn("wangfang", "t123456")
        val tid = createTeam("家委会", "p301", "p302")
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        AdvancedTeamMemberActivity.startActivityForResult(host, tid, 0x111, true, selfBuildGroup = true)
        val screen = launch(shadowOf(host).nextStartedActivityForResult.intent) as AdvancedTeamMemberActivity
        val list = screen.recyclerView
        waitUntil { list.adapter?.itemCount == 3 }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        val shown = texts(list)
        assertTrue(shown.toString(), shown.containsAll(listOf("我", "群主", "赵建国", "林梅")))
        val row = (0 until list.childCount).map { list.getChildAt(it) }.first { "林梅" in texts(it) }
        row.performClick()
        screen.btnDelete.performClick()
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { screen.isFinishing }
        assertEquals(listOf("t101", "p301"), NimCloud.teamMembers[tid])
        assertTrue(shadowOf(screen).resultIntent.getBooleanExtra(AdvancedTeamMemberActivity.EXTRA_DATA, false))
    }
}
