/*
 * Drives the class-notice screens end to end under Robolectric: each test signs a user in, reaches
 * the notices from the main screen's class tile, acts through real views, and then checks both
 * what the screens show and what server.store recorded. The helpers form a chain. openNotices
 * leads to openPublish, then chooseRecipients, then publish, and each one launches the activity
 * that the previous click started through startedIntent. Work posted to the main looper runs only
 * when frame, idleFor or a waitUntil that calls frame advances it. Taps on the same screen are
 * spaced by pause.
 */
package com.normelia.module_classes.activity

import android.app.Activity
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.Gson
import com.netease.nimlib.sdk.NimCloud
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum
import com.normelia.module_classes.R
import com.normelia.module_classes.fragment.DecorateRangeFragment
import com.normelia.module_classes.fragment.NotifyFragment
import com.normelia.module_classes.params.ParamsPublishNotify
import com.normelia.module_im.session.model.ExtServer
import com.normelia.module_main.activity.MainActivity
import com.normelia.module_main.network.ClassNetwork
import com.normelia.testing.AppTest
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.time.Duration

class OnlineNotifyActivityTest : AppTest() {

    /**
     * Advances the main looper's clock by 100 ms, so posted and delayed tasks that fall due in
     * that span run before the next check.
     */
    private fun frame() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    /** The screens drop a second tap within 200 ms (of the wall clock). */
    private fun pause() {
        // Idling the looper doesn't move the wall clock, so only a real sleep clears the guard's
        // window; the frame afterwards runs anything the sleep let fall due.
        Thread.sleep(250)
        frame()
    }

    /**
     * Searches the activity's whole window, so a match anywhere on screen counts.
     */
    private fun Activity.shows(text: String) = text in texts(window.decorView)

    /**
     * Runs a frame before each check, so results posted since the last check can bind before the
     * condition is read again.
     */
    private fun Activity.waitFor(text: String) = waitUntil { frame(); shows(text) }

    /** The visible view that shows [text] exactly. */
    private fun View.withText(text: String): View = when {
        // Matches only a TextView (buttons included) whose own visibility is VISIBLE and whose
        // whole text equals [text]; partial matches don't count.
        this is TextView && visibility == View.VISIBLE && this.text.toString() == text -> this
        // Recurses depth-first through the visible children. A child with no match throws, and
        // runCatching turns that into null. If every child gives null, first() throws
        // NoSuchElementException, so the failure climbs up to the caller. Invisible or gone
        // branches are skipped, and the first match in child order wins when several views carry
        // the same text.
        this is ViewGroup && visibility == View.VISIBLE -> (0 until childCount).asSequence()
                .mapNotNull { runCatching { getChildAt(it).withText(text) }.getOrNull() }.first()
        else -> throw NoSuchElementException(text)
    }

    private fun Activity.click(text: String) {
        // Finds the view by its text instead of an id and clicks it; the frame afterwards lets the
        // click's posted work run.
        window.decorView.withText(text).performClick()
        frame()
    }

    /** The notices of the signed-in user's (first) class, opened from the main screen's class tile. */
    private fun openNotices(): FragmentActivity {
        // A fresh main screen is built on every call.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val classes = main.findViewById<RecyclerView>(R.id.rvClass)
        // The class list fills asynchronously. Once it has items, it still has to be measured and
        // laid out before RecyclerView creates child rows; without that, getChildAt(0) would find
        // nothing.
        waitUntil { classes.adapter!!.itemCount > 0 }
        classes.measure(0, 0)
        classes.layout(0, 0, 1080, 1920)
        val firstClass = classes.getChildAt(0)
        // Checks that the first row is the expected class before its tile is used.
        assertEquals("七年级(1)班", texts(firstClass).first())
        var tile = firstClass.withText("通知")
        // Climbs from the label to the ancestor whose parent is the nearest RecyclerView, so the
        // click goes to that row's item view and not to the label.
        while ((tile.parent as View) !is RecyclerView) tile = tile.parent as View
        tile.performClick()
        // startedIntent answers the intent that the tile's click fired, and launch builds that
        // activity; the cast matters because callers read its fragments.
        return launch(startedIntent()!!) as FragmentActivity
    }

    /** The publish screen, opened with the notices' button. */
    private fun FragmentActivity.openPublish(title: String, content: String): FragmentActivity {
        findViewById<View>(R.id.btnPublish).performClick()
        // The publish screen is launched from the intent the button fired, and both text fields
        // are filled before any further taps.
        val publish = launch(startedIntent()!!) as FragmentActivity
        publish.findViewById<EditText>(R.id.etvName).setText(title)
        publish.findViewById<EditText>(R.id.etContent).setText(content)
        return publish
    }

    /** Chooses recipients on the range screen the publish screen opens; [pick] works on its student and parent tabs. */
    private fun FragmentActivity.chooseRecipients(pick: (students: DecorateRangeFragment, parents: DecorateRangeFragment) -> Unit) {
        // Spaces this tap from earlier taps on the publish screen, so the screen's tap guard
        // doesn't drop it.
        pause()
        findViewById<View>(R.id.clRange).performClick()
        val range = launch(startedIntent()!!) as FragmentActivity
        // The first two fragments are taken as the student tab and then the parent tab, in that
        // order; any fragment that isn't a DecorateRangeFragment makes the cast throw.
        val (students, parents) = range.supportFragmentManager.fragments.map { it as DecorateRangeFragment }
        // Waits on the parent list only; the frame after it lets the rows bind before [pick] taps
        // them.
        waitUntil { parents.list.isNotEmpty() }
        frame()
        pick(students, parents)
        // Closes the range screen once [pick] is done, so callers can go on to check the publish
        // screen's range label.
        range.finish()
    }

    private fun DecorateRangeFragment.tap(name: String) {
        val rows = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // Finds the row's adapter position by name. An unknown name gives -1, and a row that isn't
        // bound on screen has no view holder; either way the !! throws here.
        rows.findViewHolderForAdapterPosition(list.indexOfFirst { it.name == name })!!.itemView.performClick()
        frame()
    }

    private fun FragmentActivity.publish() {
        pause()
        // pause first keeps this tap from being dropped by the tap guard.
        findViewById<View>(R.id.tvPublish).performClick()
        // The publish screen finishing is the signal that publishing completed; frames keep
        // running meanwhile so the network result can be delivered.
        waitUntil { frame(); isFinishing }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aNoticeNeedingSignaturesReachesTheTwoChosenParentsAndTheTeacherSeesWhoSigned() {
        signIn("wangfang", "t123456")
        val notices = openNotices()
        notices.waitFor("我发布的")
        val publish = notices.openPublish("春游通知", "周五春游，请家长签字")
        // Turns on the need-confirm switch, which makes recipients see the signature action
        // instead of the plain confirm shown in the team-chat test.
        publish.findViewById<View>(R.id.switchNeedConfirm).performClick()
        publish.chooseRecipients { _, parents -> parents.tap("赵建国"); parents.tap("林梅") }
        // Two parents picked on the parent tab give the label 2名家长.
        assertEquals("2名家长", publish.findViewById<TextView>(R.id.tvDecorateRange).text.toString())
        publish.publish()
        // 0/2 counts signatures against the two recipients.
        notices.waitFor("0/2")
        assertTrue(notices.shows("查看签字统计"))

        // a chosen parent signs
        signIn("zhaojianguo", "p123456")
        val parentNotices = openNotices()
        parentNotices.waitFor("春游通知")
        parentNotices.click("签字确认")
        val detail = launch(startedIntent()!!) as FragmentActivity
        detail.waitFor("周五春游，请家长签字")
        // shows matches whole strings, so this checks that no plain 确认 action is offered next to
        // 签字确认.
        assertFalse(detail.shows("确认"))
        detail.click("签字确认")
        // The signature sheet is a dialog fragment tagged bottom; tvSave submits it, and the
        // detail screen finishing marks the submission done.
        val dialog = detail.supportFragmentManager.findFragmentByTag("bottom") as DialogFragment
        dialog.requireView().findViewById<View>(R.id.tvSave).performClick()
        waitUntil { frame(); detail.isFinishing }
        parentNotices.waitFor("已签字确认")

        // a parent who wasn't chosen doesn't get it
        signIn("sunli", "p123456")
        val otherNotices = openNotices()
        // Waits for the empty-state text, so the list has finished loading before the notice's
        // absence is asserted; otherwise absence could just mean the list hadn't loaded yet.
        otherNotices.waitFor("暂无数据")
        assertFalse(otherNotices.shows("春游通知"))

        // the teacher sees who signed and who hasn't
        signIn("wangfang", "t123456")
        val teacherNotices = openNotices()
        // 1/2 after one of the two recipients signed.
        teacherNotices.waitFor("1/2")
        teacherNotices.click("查看签字统计")
        val stats = launch(startedIntent()!!) as FragmentActivity
        stats.waitFor("已确认 1")
        assertTrue(stats.shows("未确认 1"))
        assertTrue(stats.shows("林梅"))
        // single() requires exactly one notice and exactly one confirmation on the server, and the
        // signer's fileUrl has to be an http link.
        val signed = server.store.notices.notices.single().confirmations.values.single()
        assertEquals("赵建国", signed.name)
        assertTrue(signed.fileUrl.startsWith("http"))
    }

    @Test
    fun theTeacherIsRefusedAnEmptyTitleOrContentThenEditsAndDeletesHerNotice() {
        signIn("wangfang", "t123456")
        val notices = openNotices()
        notices.waitFor("我发布的")
        val publish = notices.openPublish("", "")
        publish.findViewById<View>(R.id.tvPublish).performClick()
        // With both fields empty the title check comes first, so the toast names the title.
        assertEquals("通知标题不能为空", ShadowToast.getTextOfLatestToast())
        publish.findViewById<EditText>(R.id.etvName).setText("家长会")
        // Without the pause, the second tap would fall inside the guard window of the first and be
        // dropped.
        pause()
        publish.findViewById<View>(R.id.tvPublish).performClick()
        assertEquals("通知详情不能为空", ShadowToast.getTextOfLatestToast())
        publish.findViewById<EditText>(R.id.etContent).setText("周三下午开家长会")
        // llAllChecked selects every student on the student tab.
        publish.chooseRecipients { students, _ -> students.requireView().findViewById<View>(R.id.llAllChecked).performClick() }
        publish.publish()
        notices.waitFor("周三下午开家长会")

        // edit
        val mine = notices.supportFragmentManager.fragments[0] as NotifyFragment
        mine.requireView().findViewById<View>(R.id.ivMore).performClick()
        // ivMore opens the row's menu; its edit and delete entries are fields on the fragment.
        mine.tvEdit.performClick()
        val edit = launch(startedIntent()!!) as FragmentActivity
        // In edit mode the title field is disabled, so only the content can change.
        assertFalse(edit.findViewById<View>(R.id.etvName).isEnabled)
        edit.findViewById<EditText>(R.id.etContent).setText("改到周四下午")
        edit.publish()
        notices.waitFor("改到周四下午")
        // The server still holds exactly one notice, now with the new content, so the edit
        // replaced the notice rather than adding one.
        assertEquals("改到周四下午", server.store.notices.notices.single().params.content)

        // delete, after confirming
        mine.requireView().findViewById<View>(R.id.ivMore).performClick()
        mine.tvDelete.performClick()
        // A confirmation dialog must appear before anything is deleted.
        assertTrue("是否确认删除通知!" in texts(latestDialog().window!!.decorView))
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Both the server store and the screen have to drop the notice.
        waitUntil { frame(); server.store.notices.notices.isEmpty() && !notices.shows("改到周四下午") }
        waitUntil { frame(); mine.viewModel.deleteType.value == true }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))   // the success prompt's reload
        // loadingNum at zero means no load is pending, so the list seen next comes from the new
        // notice's arrival alone.
        waitUntil { mine.viewModel.loadingNum == 0 }

        // a notice she publishes from her phone is told to this screen; the deleted one doesn't come back with it
        runBlocking { ClassNetwork.publishNotify(ParamsPublishNotify(classGuid = "c701", title = "运动会", content = "下周一开运动会", isSelectStudents = 1, schoolId = 1001)) }
        notices.waitFor("下周一开运动会")
        // Exactly one title: the new notice is listed and the deleted one isn't.
        assertEquals(listOf("运动会"), mine.list.map { it.title })
    }

    @Test
    fun aNoticePublishedFromTheTeamChatReachesTheTeamAndAStudentConfirmsIt() {
        signIn("wangfang", "t123456")
        // as the team chat's notice action opens it
        val team = NimCloud.teams.getValue("c701")
        // Reads the team's server-only ext field as ExtServer, so the team type passed to the
        // publish screen is the one the team carries.
        val extServer = Gson().fromJson(team[TeamFieldEnum.Ext_Server_Only] as String, ExtServer::class.java)
        ARouter.getInstance().build("/class/PublishNotify").withBoolean("key_from_im", true)
                .withString("key_team_id", "c701").withString("key_team_type", extServer.type).navigation()
        val publish = launch(startedIntent()!!) as FragmentActivity
        // Coming from the team chat, the range is fixed to 家长 and ivRange is hidden.
        assertEquals("家长", publish.findViewById<TextView>(R.id.tvDecorateRange).text.toString())
        assertEquals(View.GONE, publish.findViewById<View>(R.id.ivRange).visibility)
        publish.findViewById<EditText>(R.id.etvName).setText("放假通知")
        publish.findViewById<EditText>(R.id.etContent).setText("五一放假三天")
        publish.publish()
        // Expected recipients are all team members whose ids don't start with t; comparing sets
        // ignores order and duplicates.
        val members = NimCloud.teamMembers.getValue("c701").filter { !it.startsWith("t") }
        assertEquals(members.toSet(), server.store.notices.notices.single().recipients.map { it.userGuid }.toSet())

        signIn("zhaozihan", "s123456")
        val notices = openNotices()
        notices.waitFor("放假通知")
        notices.click("确认")
        val detail = launch(startedIntent()!!) as FragmentActivity
        detail.waitFor("五一放假三天")
        // This notice needs no signature, so only the plain confirm is offered.
        assertFalse(detail.shows("签字确认"))
        detail.click("确认")
        waitUntil { frame(); detail.isFinishing }
        notices.waitFor("已确认")
        // keys.single() requires exactly one confirmation, keyed by the student's id.
        assertEquals("s201", server.store.notices.notices.single().confirmations.keys.single())
    }
}
