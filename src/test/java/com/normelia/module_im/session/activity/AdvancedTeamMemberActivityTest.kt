/*
 * Tests the team member list screen as the owner. The screen is started for a result from a host
 * activity and filled from NimCloud. Each change made there, or on a member's card, must show both
 * in the list and in NimCloud's member list. With selfBuildGroup true, rows can be checked and
 * removed in bulk. With false, the list is grouped under role headings such as 老师 and 家长, and
 * changes come back from AdvancedTeamMemberInfoActivity as results that the test hands over itself
 * with receiveResult.
 */
package com.normelia.module_im.session.activity

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import com.netease.nimlib.sdk.NimCloud
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum
import com.normelia.module_im.uikit.business.team.activity.AdvancedTeamMemberInfoActivity
import com.normelia.testing.AppTest
import kotlinx.android.synthetic.main.im_activity_advanced_team_member.*
import kotlinx.android.synthetic.main.im_activity_advanced_team_member_info.*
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
        // The screen is started for a result, so its intent comes from
        // nextStartedActivityForResult rather than the plain started intent.
        AdvancedTeamMemberActivity.startActivityForResult(host, tid, 0x111, true, selfBuildGroup = true)
        val screen = launch(shadowOf(host).nextStartedActivityForResult.intent) as AdvancedTeamMemberActivity
        val list = screen.recyclerView
        // An item count of 3 means all three members are loaded. Until then the rows are not
        // ready.
        waitUntil { list.adapter?.itemCount == 3 }
        // A fixed-size layout makes the RecyclerView bind its rows, so their texts can be read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        val shown = texts(list)
        assertTrue(shown.toString(), shown.containsAll(listOf("我", "群主", "赵建国", "林梅")))
        val row = (0 until list.childCount).map { list.getChildAt(it) }.first { "林梅" in texts(it) }
        // Clicking a row checks it. The delete button then removes the checked members once the
        // dialog is confirmed.
        row.performClick()
        screen.btnDelete.performClick()
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { screen.isFinishing }
        // Only p302 is gone. The owner t101 and p301 keep their order.
        assertEquals(listOf("t101", "p301"), NimCloud.teamMembers[tid])
        // The true boolean under EXTRA_DATA in the result is what the test takes as the sign that
        // the list changed.
        assertTrue(shadowOf(screen).resultIntent.getBooleanExtra(AdvancedTeamMemberActivity.EXTRA_DATA, false))
    }

    @Test
    fun ownerRemovesOneMemberAndMakesAnotherAManagerOnTheirCards() {
        signIn("wangfang", "t123456")
        val tid = createTeam("家委会", "p301", "p302")
        NimCloud.userInfos.getValue("p302")[UserInfoFieldEnum.EXTEND] = ""   // an account with no role
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // selfBuildGroup false switches to the grouped list with role headings.
        AdvancedTeamMemberActivity.startActivityForResult(host, tid, 0x111, selfBuildGroup = false)
        val screen = launch(shadowOf(host).nextStartedActivityForResult.intent) as AdvancedTeamMemberActivity
        val list = screen.recyclerView
        // Lays the list out again on every call, because rows are rebound after each change.
        fun shown(): List<String> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1080, 1920)
            return texts(list)
        }
        // Clicking a row starts that member's card for a result. The card is launched from that
        // intent.
        fun openCard(name: String): AdvancedTeamMemberInfoActivity {
            (0 until list.childCount).map { list.getChildAt(it) }.first { name in texts(it) }.performClick()
            return launch(shadowOf(screen).nextStartedActivityForResult.intent) as AdvancedTeamMemberInfoActivity
        }
        // The full list text in order, headings and rows together. The owner's row shows 我 and 群主.
        waitUntil { shown() == listOf("老师", "我", "群主", "家长", "赵建国", "林梅") }

        val removed = openCard("林梅")
        removed.btnRemove.performClick()
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { removed.isFinishing }
        // Robolectric does not pass results between these activities by itself. The removed
        // member's card result is therefore handed to the list screen, which then drops the row.
        shadowOf(screen).receiveResult(removed.intent, shadowOf(removed).resultCode, shadowOf(removed).resultIntent)
        assertEquals(listOf("老师", "我", "群主", "家长", "赵建国"), shown())

        val manager = openCard("赵建国")
        manager.btnAdmin.performClick()
        // Making someone a manager sets the result without closing the card. The test waits for
        // the result and then backs out.
        waitUntil { shadowOf(manager).resultIntent != null }
        manager.onBackPressed()
        shadowOf(screen).receiveResult(manager.intent, shadowOf(manager).resultCode, shadowOf(manager).resultIntent)
        assertEquals(listOf("老师", "我", "群主", "家长", "赵建国", "管理员"), shown())   // 林梅 stays removed
    }
}
