/*
 * Runs the class leave flow end to end under Robolectric. A student or parent files a request, the
 * chosen guardian signs it, and the head teacher approves or rejects it, each user acting through
 * their own LeaveMainActivity. The helpers are used in a fixed order: openLeaves signs a user in
 * and opens the list, tab waits for a tab's rows, open launches a row's detail, and click, pick,
 * sign and prompted drive forms and await their result. Taps go through click, which sleeps first
 * because the screens throttle taps by wall-clock time.
 */
package com.normelia.module_classes.activity

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.normelia.module.common.repository.CommRepository
import com.normelia.module.common.utils.TimeUtil
import com.normelia.module_classes.R
import com.normelia.module_classes.fragment.LeaveListFragment
import com.normelia.module_classes.fragment.SelectPersonFragment
import com.normelia.module_main.activity.MainActivity
import com.normelia.testing.AppTest
import java.time.Duration
import java.util.Calendar
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class LeaveTest : AppTest() {

    /**
     * Runs only main-looper tasks that are already due, without moving the clock; prompted
     * advances time separately.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** A tap, a moment after the last one (the screens ignore taps closer than 200 ms). */
    private fun <T : Activity> T.click(id: Int): T = apply {
        Thread.sleep(250)   // the throttle reads the wall clock
        findViewById<View>(id).performClick()
        idle()
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Lays the screen out as on a phone and returns the texts it shows. */
    private fun shown(activity: Activity): List<String> {
        val root = activity.window.decorView
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        // Texts are read after the phone-sized layout, so rows inside lists exist and are
        // included.
        return texts(root)
    }

    /**
     * Signs in and opens the class tile 请假: on the main screen for the first user; for the next
     * ones with what the tile sends (the main screen keeps the first user's classes).
     */
    private fun openLeaves(loginName: String, password: String): LeaveMainActivity {
        // Reading the stored user before signing in tells whether anyone has signed in yet; null
        // means this is the test's first user.
        val first = runBlocking { CommRepository.getSysUser() } == null
        signIn(loginName, password)
        // Later users get LeaveMainActivity started directly with class c701 and school 1001, the
        // extras the tile sends.
        if (!first) return launch(Intent(app, LeaveMainActivity::class.java)
                .putExtra("key_class_id", "c701").putExtra("key_school_id", 1001L)) as LeaveMainActivity
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val classes = main.findViewById<RecyclerView>(com.normelia.module_main.R.id.rvClass)
        // Exactly one class row must be loaded before the tile list inside it can be reached.
        waitUntil { classes.adapter!!.itemCount == 1 }
        shown(main)
        // findViewHolderForAdapterPosition finds rows only after the layout done by shown above;
        // adapter position 5 is the 请假 tile.
        classes.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<RecyclerView>(com.normelia.module_main.R.id.rvApp)
                .findViewHolderForAdapterPosition(5)!!.itemView.performClick()
        return launch(startedIntent()!!) as LeaveMainActivity
    }

    /** The rows of one tab, once loaded. */
    private fun LeaveMainActivity.tab(title: String, rows: Int = 1): RecyclerView {
        // The tab's fragment is found by the title's index in titles, so titles and fragments must
        // share one order.
        val list = fragments[titles.indexOf(title)] as LeaveListFragment
        // Waits for exactly rows entries, one by default; a tab holding more would never pass.
        waitUntil { list.list.size == rows }
        shown(this)
        return list.requireView().findViewById(R.id.recyclerView)
    }

    private fun RecyclerView.row(position: Int = 0) = findViewHolderForAdapterPosition(position)!!.itemView

    /** Opens the first row of a tab. */
    private fun LeaveMainActivity.open(title: String): LeaveDetailActivity {
        tab(title).row().performClick()
        val detail = launch(startedIntent()!!) as LeaveDetailActivity
        // The detail's container turns visible once its data has loaded.
        waitUntil { detail.findViewById<View>(R.id.llContainer).visibility == View.VISIBLE }
        return detail
    }

    /** Picks [day] and the half day in the date dialog, entering each wheel's value as a user does. */
    private fun NewLeaveActivity.pick(field: Int, day: Calendar, half: String) {
        click(field)
        val dialog = ShadowDialog.getLatestDialog()
        fun wheel(id: Int, value: String) {
            val picker = dialog.findViewById<NumberPicker>(id)
            // The wheel's text field is its EditText child. Typing into it and then dropping focus
            // commits the value the way a user does.
            val input = (0 until picker.childCount).map { picker.getChildAt(it) }.first { it is EditText } as EditText
            input.requestFocus()
            input.setText(value)
            input.clearFocus()
            idle()
        }
        wheel(R.id.npYear, "${day.get(Calendar.YEAR)}")
        // Calendar months count from zero, so one is added before typing.
        wheel(R.id.npMonth, "${day.get(Calendar.MONTH) + 1}")
        wheel(R.id.npDay, "${day.get(Calendar.DAY_OF_MONTH)}")
        // Robolectric keeps the half-day wheel's labels in its shadow, so its position is typed.
        wheel(R.id.npHalfDay, "${listOf("上午", "下午").indexOf(half)}")
        // The message must read the formatted date plus the half-day label, confirming that all
        // four wheels took their values.
        assertEquals("${TimeUtil.getFormatDatetime(day.time)} $half", dialog.findViewById<TextView>(R.id.tvMessage).text)
        dialog.findViewById<View>(R.id.tvSure).performClick()
        idle()
    }

    /** Signs on the signature board and saves. */
    private fun FragmentActivity.sign() {
        // The signature board is a DialogFragment tagged bottom.
        val dialog = supportFragmentManager.findFragmentByTag("bottom") as DialogFragment
        val board = dialog.requireView().findViewById<ViewGroup>(R.id.doodle_container)
        waitUntil { board.childCount > 0 }
        shown(this)
        // If layout left the board's canvas at zero width, it is laid out by hand at 1080 by 400
        // so the stroke drawn next lands inside it.
        board.getChildAt(0).apply { if (width == 0) layout(0, 0, 1080, 400) }
        draw(board.getChildAt(0), "048")
        dialog.requireView().findViewById<View>(R.id.tvSave).performClick()
    }

    /** Waits for the success prompt, after which the screen closes itself. */
    private fun Activity.prompted(message: String) {
        // Any showing dialog whose texts contain the message counts as the prompt.
        waitUntil { ShadowDialog.getShownDialogs().any { it.isShowing && message in texts((it as Dialog).window!!.decorView) } }
        // Two seconds of looper time let the prompt's delayed close run, after which the screen
        // must be finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(isFinishing)
    }

    /**
     * A calendar moved by whole days from now; for example, day(1) is tomorrow at the current time
     * of day.
     */
    private fun day(offset: Int) = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, offset) }

    @Test
    fun aStudentsRequestIsSignedByTheChosenGuardianThenApprovedByTheHeadTeacher() {
        val leaves = openLeaves("zhaozihan", "s123456")
        assertEquals(listOf("全部", "待审批", "已审批", "已驳回"), leaves.titles)
        val form = launch(leaves.click(R.id.btnAdd).let { startedIntent()!! }) as NewLeaveActivity
        val approvers = form.supportFragmentManager.findFragmentByTag(NewLeaveActivity.APPROVER_TAG) as SelectPersonFragment
        // Once its data arrives, the form preselects one approver and a default guardian.
        waitUntil { approvers.getSelectUser().map { it.name } == listOf("王芳") && form.text(R.id.tvGuardianName) == "赵建国" }

        form.click(R.id.tvSubmit)
        // Submitting without dates is refused with a toast.
        assertEquals("开始时间或结束时间不能为空", ShadowToast.getTextOfLatestToast())

        // another guardian, through the picker
        val picker = launch(form.click(R.id.clGuardian).let { startedIntent()!! }) as LeaveSelectPersonActivity
        waitUntil { picker.list.size == 2 }
        // The picker lists the student's two guardians under a 监护人 header; the back label is
        // filtered out.
        assertEquals(listOf("监护人", "赵建国", "林梅"), shown(picker).filter { it != "返回" })
        // Row 1 is the second guardian; choosing it returns to the form with that name.
        picker.findViewById<RecyclerView>(R.id.recyclerView).row(1).performClick()
        idle()
        assertEquals("林梅", form.text(R.id.tvGuardianName))

        form.pick(R.id.clStartTime, day(1), "上午")
        form.pick(R.id.clEndTime, day(1), "上午")
        // Start and end on the same morning count as 0.5 days.
        assertEquals("0.5", form.text(R.id.tvNumberOfDay))
        form.findViewById<EditText>(R.id.etContent).setText("发烧，去医院")
        form.click(R.id.tvSubmit).prompted("请假成功")
        val row = texts(leaves.tab("全部").row())
        assertTrue(row.toString(), row.containsAll(listOf("赵子涵的请假", "待签字", "0.5天", "待确认签字", "发烧，去医院")))

        // the chosen guardian signs
        val parentLeaves = openLeaves("linmei", "p123456")
        // The chosen guardian, not the default one, finds the request under 待确认 and signs it.
        val toSign = parentLeaves.open("待确认")
        assertEquals("签字确认", toSign.text(R.id.tvConfirm))
        toSign.click(R.id.tvConfirm).sign()
        toSign.prompted("确认成功")

        // the head teacher approves
        val teacherLeaves = openLeaves("wangfang", "t123456")
        assertTrue(texts(teacherLeaves.tab("待审批").row()).contains("去审批"))
        val toApprove = teacherLeaves.open("待审批")
        assertTrue(shown(toApprove).containsAll(listOf("林梅", "同意", "驳回")))
        toApprove.click(R.id.tvConfirm)
        // Approval asks for confirmation in an alert, and the positive button sends it.
        latestDialog().getButton(Dialog.BUTTON_POSITIVE).performClick()
        toApprove.prompted("确认成功")

        // Each of the three users then sees the approved request with the type mark shown and the
        // bottom actions gone.
        for ((login, password) in listOf("zhaozihan" to "s123456", "linmei" to "p123456", "wangfang" to "t123456")) {
            val approved = openLeaves(login, password).open("已审批")
            assertTrue(shown(approved).contains("王芳老师已通过"))
            assertEquals(View.VISIBLE, approved.findViewById<View>(R.id.ivType).visibility)
            assertEquals(View.GONE, approved.findViewById<View>(R.id.llBottom).visibility)
        }
    }

    @Test
    fun aParentFilesWithASignatureAndTheTeacherRejectsItWithAReason() {
        val parentLeaves = openLeaves("zhaojianguo", "p123456")
        val form = launch(parentLeaves.click(R.id.btnAdd).let { startedIntent()!! }) as NewLeaveActivity
        // When a parent files, the form fills in the child's name.
        waitUntil { form.text(R.id.tvPersonName) == "赵子涵" }
        form.pick(R.id.clStartTime, day(1), "上午")
        form.pick(R.id.clEndTime, day(2), "下午")
        // Tomorrow morning to the afternoon of the day after covers both halves of two days,
        // giving 2.0.
        assertEquals("2.0", form.text(R.id.tvNumberOfDay))
        form.findViewById<EditText>(R.id.etContent).setText("家中有事")
        // For a parent, the submit button reads 确认签字 and opens the signature board, so signing
        // happens while filing.
        assertEquals("确认签字", form.text(R.id.tvSubmit))
        form.click(R.id.tvSubmit).sign()
        form.prompted("请假成功")

        val teacherLeaves = openLeaves("wangfang", "t123456")
        val detail = teacherLeaves.open("待审批")
        assertTrue(shown(detail).containsAll(listOf("赵子涵的请假", "赵建国", "家中有事", "2.0天")))
        // tvCancel on the teacher's detail opens the reject screen instead of rejecting at once.
        val reject = launch(detail.click(R.id.tvCancel).let { startedIntent()!! }) as LeaveRejectActivity
        reject.click(R.id.tvConfirm)
        // An empty reason is refused with a toast.
        assertEquals("意见不能为空", ShadowToast.getTextOfLatestToast())
        reject.findViewById<EditText>(R.id.etReject).setText("期末考试，不能请假")
        reject.click(R.id.tvConfirm).prompted("驳回成功")
        // Rejecting also closes the detail screen that opened the reject screen.
        assertTrue(detail.isFinishing)

        val rejected = teacherLeaves.open("已驳回")
        assertTrue(shown(rejected).containsAll(listOf("王芳老师的驳回意见：", "期末考试，不能请假")))
    }
}
