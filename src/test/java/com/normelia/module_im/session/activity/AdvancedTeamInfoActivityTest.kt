/*
 * Drives the team settings screen through Robolectric, acting as the teacher and as a parent. Each
 * test creates a team with two parents and launches the settings screen from the intent captured
 * after a start call. Assertions read the laid-out view tree and the SDK's team state. The helpers
 * share one pattern: start something from a throwaway host activity, launch the intent it fired,
 * then wait until the expected text appears. Layout is forced at a fixed 1080x1920 before texts
 * are read, because adapter-backed views only create their child cells in layout. A test signs in
 * again before it acts as another account.
 */
package com.normelia.module_im.session.activity

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.GridView
import androidx.recyclerview.widget.RecyclerView
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.NimCloud
import com.netease.nimlib.sdk.team.TeamService
import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum
import com.normelia.module_im.R
import com.normelia.module_im.main.activity.CreateTeamActivity
import com.normelia.module_im.main.activity.MineTeamsActivity
import com.normelia.module_im.session.SessionHelper
import com.normelia.testing.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class AdvancedTeamInfoActivityTest : AppTest() {

    /**
     * Measures and lays out the whole window at exactly 1080x1920 and returns its decor view, so
     * the member grid has cells to read. Call it again before each read, because the content
     * changes after data arrives.
     */
    private fun Activity.screen(): View = window.decorView.apply {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
    }

    /**
     * A bare activity that only serves as the context for static start methods. Its own state is
     * never checked.
     */
    private fun host() = Robolectric.buildActivity(Activity::class.java).setup().get()

    /** The teacher creates the team 家委会 with the parents 赵建国 (p301) and 林梅 (p302). */
    private fun teacherCreatesTeam(): String {
        signIn("wangfang", "t123456")
        // Returns the new team id. The creator is a member too, so the team holds three accounts,
        // with the teacher listed as t101.
        return createTeam("家委会", "p301", "p302")
    }

    /** The settings of [tid] once its [count] members show; the grid's cells laid out. */
    private fun openSettings(tid: String, count: Int): Activity {
        // start only fires an intent, and launch builds the activity from it. The wait on the
        // count text marks the members as loaded: a count of 3 waits for 共3人.
        AdvancedTeamInfoActivity.start(host(), tid)
        return launch(startedIntent()!!).also { settings -> waitUntil { "共${count}人" in texts(settings.screen()) } }
    }

    /** The accounts whose heads the grid shows, and whether it shows the add and remove cells. */
    private fun grid(settings: Activity): Pair<Int, Boolean> {
        val grid = settings.findViewById<GridView>(R.id.teacherGrid)
        val cells = (0 until grid.childCount).map { grid.getChildAt(it) }
        // Only cells with a visible avatar are counted. With three members, the owner's grid
        // yields 3 even though it also shows the add and remove cells.
        val heads = cells.count { it.findViewById<View>(R.id.imageViewHeader).visibility == View.VISIBLE }
        // True only when both an add cell and a remove cell are visible somewhere in the grid. A
        // plain member's grid has neither, so it gives false.
        val buttons = cells.any { it.findViewById<View>(R.id.ivAdd).visibility == View.VISIBLE } &&
                cells.any { it.findViewById<View>(R.id.ivDel).visibility == View.VISIBLE }
        return heads to buttons
    }

    /**
     * Depth-first search for the first EditText under a view. It returns null when there is none,
     * so callers use !! to fail at once.
     */
    private fun editTextOf(view: View): EditText? = when (view) {
        is EditText -> view
        is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { editTextOf(view.getChildAt(it)) }.firstOrNull()
        else -> null
    }

    @Test
    fun theTeacherOpensTheSettingsFromTheTeamChatSeesTheMembersAndMutesTheTeam() {
        val tid = teacherCreatesTeam()
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        SessionHelper.startTeamSession(host(), tid)
        val chat = launch(startedIntent()!!)
        // The settings screen is reached through the chat's menu item, which fires the next
        // started intent.
        shadowOf(chat).clickMenuItem(R.id.menuChatSettings)
        val settings = launch(startedIntent()!!)
        waitUntil { "共3人" in texts(settings.screen()) }
        assertTrue(texts(settings.screen()).contains("家委会"))
        assertEquals(3 to true, grid(settings))
        assertTrue(texts(settings.screen()).containsAll(listOf("我", "赵建国", "林梅", "添加", "移除")))   // the cells' names

        val mute = settings.findViewById<CompoundButton>(R.id.switchNoDisturb)
        // The switch is marked pressed before the click, so any listener that checks isPressed
        // treats the change as a user touch.
        mute.isPressed = true
        mute.performClick()
        // The check reads the SDK's team record, not the switch, so it passes only once the mute
        // has gone through the team service.
        waitUntil { NIMClient.getService(TeamService::class.java).queryTeamBlock(tid)!!.messageNotifyType == TeamMessageNotifyTypeEnum.Mute }
    }

    @Test
    fun theTeacherRenamesTheTeamAndAParentSeesTheNewName() {
        val tid = teacherCreatesTeam()
        val settings = openSettings(tid, 3)
        // Tapping the name row opens a dialog. The new name goes into the first EditText inside it
        // and is confirmed with the positive button.
        settings.findViewById<View>(R.id.llName).performClick()
        editTextOf(latestDialog().window!!.decorView)!!.setText("七年级家委会")
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { "七年级家委会" in texts(settings.screen()) }

        // Signing in as p301 ends the teacher's session. The renamed team must then show in that
        // parent's team list.
        signIn("zhaojianguo", "p123456")
        MineTeamsActivity.start(host())
        val list = launch(startedIntent()!!).findViewById<RecyclerView>(R.id.rvTeams)
        waitUntil {
            // The list is measured and laid out again on every try of the wait, because its rows
            // only appear in layout after the team data arrives.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1080, 1920)
            "七年级家委会" in texts(list)
        }
    }

    @Test
    fun aParentQuitsAndTheOwnersMemberGridShrinks() {
        val tid = teacherCreatesTeam()
        // p301 opens the settings as a plain member, which is why the grid shows no add and remove
        // cells.
        signIn("zhaojianguo", "p123456")
        val settings = openSettings(tid, 3)
        assertEquals(3 to false, grid(settings))   // a member has no add and remove cells
        settings.findViewById<View>(R.id.btnQuit).performClick()
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { settings.isFinishing }
        // This query runs while still signed in as the parent, so the quit team must be gone from
        // that account's list.
        assertFalse(NIMClient.getService(TeamService::class.java).queryTeamListBlock().any { it.id == tid })

        signIn("wangfang", "t123456")
        // Back as the owner, the count drops to 共2人 and the grid shows two avatars plus the add
        // and remove cells.
        assertEquals(2 to true, grid(openSettings(tid, 2)))
        // The owner t101 stays first, and p301, who quit, is gone.
        assertEquals(listOf("t101", "p302"), NimCloud.teamMembers[tid])
    }

    @Test
    fun theInviteButtonStartsCreateTeamWithTheCurrentMembers() {
        val tid = teacherCreatesTeam()
        val settings = openSettings(tid, 3)
        // Taps the one visible add cell. It fires the invite intent, which is read without
        // launching it.
        val grid = settings.findViewById<GridView>(R.id.teacherGrid)
        (0 until grid.childCount).map { grid.getChildAt(it).findViewById<View>(R.id.ivAdd) }
                .first { it.visibility == View.VISIBLE }.performClick()
        val invite = startedIntent()!!
        assertEquals(CreateTeamActivity::class.java.name, invite.component!!.className)
        assertEquals("value_invite_team_member", invite.getStringExtra(CreateTeamActivity.KEY_ACTION))
        assertEquals(tid, invite.getStringExtra(CreateTeamActivity.TEAM_ID))
        // The invite carries every current member, the owner included. The set comparison ignores
        // their order.
        assertEquals(setOf("t101", "p301", "p302"), invite.getStringArrayListExtra(CreateTeamActivity.TEAM_IDS)!!.toSet())
    }
}
