/*
 * Tests the team picker in its two uses. Creating a team from the contacts tab returns a result to
 * the main screen, which then opens the new team's chat. Inviting into an existing team shows
 * current members locked, and confirming adds the new pick and rebuilds the team icon. parents
 * lays the window out and returns the first tab's list. Team state lives in NimCloud, and the
 * asserts read it there.
 */
package com.normelia.module_im.main.activity

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.netease.nimlib.sdk.NimCloud
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum
import com.normelia.module_im.R
import com.normelia.module_im.session.activity.TeamMessageActivity
import com.normelia.module_main.activity.MainActivity
import com.normelia.testing.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class CreateTeamActivityTest : AppTest() {

    /** The parents tab (the first) of the picker, laid out. */
    private fun CreateTeamActivity.parents(): RecyclerView {
        shadowOf(Looper.getMainLooper()).idle()
        window.decorView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        window.decorView.layout(0, 0, 1080, 1920)
        // The parents tab is the first of the picker's fragments.
        return fragments[0].requireView().findViewById(R.id.recyclerView)
    }

    /**
     * Returns the first laid-out row containing [name] and throws if none does.
     */
    private fun RecyclerView.row(name: String): View = (0 until childCount).map { getChildAt(it) }.first { name in texts(it) }

    @Test
    fun aTeacherCreatesATeamWithTwoParentsFromTheContactsTabAndItsChatOpens() {
        signIn("wangfang", "t123456")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.rbContacts).performClick()
        main.findViewById<View>(R.id.tvCreateTeam).performClick()
        assertEquals(CreateTeamActivity::class.java.name, startedActivity())
        // The main screen started the picker for result, so that result has to be handed back by
        // hand.
        val request = shadowOf(main).nextStartedActivityForResult
        val picker = launch(request.intent) as CreateTeamActivity
        waitUntil { "林梅" in texts(picker.parents()) }

        picker.parents().row("赵建国").performClick()
        picker.parents().row("林梅").performClick()
        assertEquals("已选择：2人", picker.findViewById<TextView>(R.id.tvSelectedCount).text.toString())
        picker.findViewById<View>(R.id.btnConfirm).performClick()
        // Robolectric doesn't pass a finished activity's result to its caller on its own;
        // receiveResult delivers the picker's code and intent to the main screen.
        shadowOf(main).receiveResult(request.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        shadowOf(Looper.getMainLooper()).idle()

        val chat = startedIntent()!!
        assertEquals(TeamMessageActivity::class.java.name, chat.component!!.className)
        val tid = chat.getStringExtra("account")!!
        // Members are the creator followed by the two picks in tap order, and the name joins the
        // three names with 、.
        assertEquals(listOf("t101", "p301", "p302"), NimCloud.teamMembers[tid])
        assertEquals("王芳、赵建国、林梅", NimCloud.teams.getValue(tid)[TeamFieldEnum.Name])
    }

    @Test
    fun invitingAThirdMemberAddsThemAndRebuildsTheTeamIcon() {
        signIn("wangfang", "t123456")
        // Seeds team g1, created by the teacher and holding her and two parents.
        NimCloud.registerTeam("g1", "小组", listOf("t101", "p301", "p302"), "", creator = "t101")
        CreateTeamActivity.addTeamMember(Robolectric.buildActivity(Activity::class.java).setup().get(),
                "value_invite_team_member", "g1", arrayListOf("t101", "p301", "p302"))
        val picker = launch(startedIntent()!!) as CreateTeamActivity
        waitUntil { "孙丽" in texts(picker.parents()) }

        // an existing member is shown locked and can't be picked
        picker.parents().row("赵建国").performClick()
        assertEquals(R.drawable.comm_checkbox_checked_gray,
                shadowOf(picker.parents().row("赵建国").findViewById<ImageView>(R.id.ivChecked).drawable).createdFromResId)
        picker.parents().row("孙丽").performClick()
        // Only the newly picked parent is counted.
        assertEquals("已选择：1人", picker.findViewById<TextView>(R.id.tvSelectedCount).text.toString())
        picker.findViewById<View>(R.id.btnConfirm).performClick()

        // The icon is set after the member is added, so waiting on it covers both steps.
        waitUntil { NimCloud.teams.getValue("g1")[TeamFieldEnum.ICON] != null }
        assertEquals(listOf("t101", "p301", "p302", "p303"), NimCloud.teamMembers["g1"])
        // The rebuilt icon is a URL on the test server.
        assertTrue((NimCloud.teams.getValue("g1")[TeamFieldEnum.ICON] as String).startsWith(server.baseUrl))
        assertTrue(picker.isFinishing)
    }
}
