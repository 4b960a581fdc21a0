/*
 * Covers the owner removing a member from that member's card. The card is started for a result and
 * the removal is confirmed in a dialog. The result intent then names the removed account and sets
 * the remove flag. A final check signs in as the removed account to see that the team has left its
 * team list.
 */
package com.normelia.module_im.uikit.business.team.activity

import android.app.Activity
import android.content.DialogInterface
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.NimCloud
import com.netease.nimlib.sdk.team.TeamService
import com.normelia.testing.AppTest
import kotlinx.android.synthetic.main.im_activity_advanced_team_member_info.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class AdvancedTeamMemberInfoActivityTest : AppTest() {

    @Test
    fun ownerRemovesAMemberWhoThenNoLongerHasTheTeam() {
        signIn("wangfang", "t123456")
        val tid = createTeam("家委会", "p301", "p302")
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Opens the card for p302 in team tid. It is started for a result, so its intent is read
        // from nextStartedActivityForResult.
        AdvancedTeamMemberInfoActivity.startActivityForResult(host, "p302", tid)
        val info = launch(shadowOf(host).nextStartedActivityForResult.intent) as AdvancedTeamMemberInfoActivity
        assertTrue(texts(info.window.decorView).toString(), "林梅" in texts(info.window.decorView))
        info.btnRemove.performClick()
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { info.isFinishing }
        val result = shadowOf(info).resultIntent
        // These two extras identify which account was removed. The member list screen drops that
        // row when it receives this result.
        assertEquals("p302", result.getStringExtra(AdvancedTeamMemberInfoActivity.EXTRA_ID))
        assertTrue(result.getBooleanExtra(AdvancedTeamMemberInfoActivity.EXTRA_ISREMOVE, false))
        assertEquals(listOf("t101", "p301"), NimCloud.teamMembers[tid])

        // Signing in as the removed account checks the removal from that account's side.
        signIn("linmei", "p123456")
        assertFalse(NIMClient.getService(TeamService::class.java).queryTeamListBlock().any { it.id == tid })
    }
}
