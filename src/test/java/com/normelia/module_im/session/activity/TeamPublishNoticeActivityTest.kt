/*
 * Has the owner publish a team announcement and a parent read it. The publish screen writes the
 * text into the team's Announcement field in NimCloud. The same screen, opened read-only for a
 * member, then shows the text with the publisher's name and a disabled editor. The boolean passed
 * to start, or the IS_MANAGER extra, picks the mode.
 */
package com.normelia.module_im.session.activity

import android.app.Activity
import android.content.Intent
import com.netease.nimlib.sdk.NimCloud
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum
import com.normelia.testing.AppTest
import kotlinx.android.synthetic.main.im_activity_team_publish_notice.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class TeamPublishNoticeActivityTest : AppTest() {

    @Test
    fun ownerPublishesAndMemberReadsTheAnnouncement() {
        signIn("wangfang", "t123456")
        val tid = createTeam("家委会", "p301", "p302")
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // true opens the screen in the manager mode, which can publish.
        TeamPublishNoticeActivity.start(host, tid, true)
        val publish = launch(startedIntent()!!) as TeamPublishNoticeActivity
        publish.etContent.setText("周五下午开家长会")
        publish.tvPublish.performClick()
        waitUntil { publish.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(publish).resultCode)
        // Checked with contains, so the stored field may hold more than the typed text.
        assertTrue((NimCloud.teams[tid]!![TeamFieldEnum.Announcement] as String).contains("周五下午开家长会"))

        signIn("zhaojianguo", "p123456")
        // A hand-built intent with IS_MANAGER false gives the read-only mode.
        val read = launch(Intent(app, TeamPublishNoticeActivity::class.java)
                .putExtra(TeamPublishNoticeActivity.TEAM_ID, tid).putExtra(TeamPublishNoticeActivity.IS_MANAGER, false))
        val shown = texts(read.window.decorView)
        assertTrue(shown.toString(), "周五下午开家长会" in shown && "王芳" in shown)
        assertFalse(read.etContent.isEnabled)
    }
}
