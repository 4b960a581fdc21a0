package com.normelia.module_classes.activity

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.RadioButton
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.normelia.module.common.app.Code
import com.normelia.module.common.app.MainEvent
import com.normelia.module_classes.R
import com.normelia.module_classes.fragment.DecorateRangeFragment
import com.normelia.module_classes.model.DTO
import com.normelia.testing.AppTest
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class DecorateRangeActivityTest : AppTest() {

    /** What the publish screens receive: the last list of each kind. */
    class Caller {
        /**
         * Keyed by event code, so a later list of the same kind replaces the earlier one.
         */
        val lists = HashMap<Code, List<DTO>>()

        @Subscribe
        fun onEvent(event: MainEvent<*>) {
            // as? only checks that the value is a List. The element type is not checked at run
            // time.
            @Suppress("UNCHECKED_CAST")
            (event.data as? List<DTO>)?.let { lists[event.code] = it.map(DTO::copy) }
        }
    }

    private fun open(students: MutableList<String>, allParents: Boolean): Pair<DecorateRangeFragment, DecorateRangeFragment> {
        // A plain activity to act as the publish screen that starts this one.
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        DecorateRangeActivity.start(caller, "c701", 1001, students, false, mutableListOf(), allParents)
        val screen = launch(startedIntent()!!) as FragmentActivity
        // Waiting for the first student's name means the student list has loaded.
        waitUntil { "赵子涵" in texts(screen.window.decorView) }
        // Assumes exactly two fragments: the student tab first, then the parent tab.
        val (studentTab, parentTab) = screen.supportFragmentManager.fragments.map { it as DecorateRangeFragment }
        // The parent list loads separately, so it is waited for as well.
        waitUntil { parentTab.list.isNotEmpty() }
        // Lays the rows out so that findViewHolderForAdapterPosition finds them.
        nextFrame()
        return studentTab to parentTab
    }

    /** Lets the screen lay its rows out again, as between two taps. */
    private fun nextFrame() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    private fun RecyclerView.tap(position: Int) {
        // A row that has not been laid out fails the test here, on the !!.
        findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        nextFrame()
    }

    private fun DecorateRangeFragment.checked(): List<Boolean> {
        val rows = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // Every position needs a holder, which holds only while all rows fit on screen.
        return list.indices.map { rows.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<RadioButton>(R.id.radio).isChecked }
    }

    @Test
    fun someStudentsAndAllParentsGoBackAndComeCheckedNextTime() {
        signIn("wangfang", "t123456")
        // Registered before the screen opens, so that no event is missed.
        val caller = Caller().also { EventBus.getDefault().register(it) }
        val (studentTab, parentTab) = open(mutableListOf(), false)
        assertEquals(listOf("赵子涵", "周子轩", "吴浩然"), studentTab.list.map { it.name })   // class c701 only
        assertEquals(listOf("赵建国", "林梅", "孙丽", "吴海涛"), parentTab.list.map { it.name })

        val rows = studentTab.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        rows.tap(0)
        rows.tap(2)
        // One tap checks every parent at once.
        parentTab.requireView().findViewById<View>(R.id.llAllChecked).performClick()
        // Unregistered before reopening, so the second open's events don't overwrite the lists
        // checked below.
        EventBus.getDefault().unregister(caller)

        val students = caller.lists.getValue(Code.CLASS_PUBLIC_STUDENT_CHANGE)
        // Rows 0 and 2 were tapped: the first and third students, s201 and s203.
        assertEquals(listOf("s201", "s203"), students.filter { it.isChecked }.map { it.acctGuid })
        assertEquals(4, caller.lists.getValue(Code.CLASS_PUBLIC_PARENT_CHANGE).count { it.isChecked })

        // the publish screen opens it again with what it kept
        val (studentsAgain, parentsAgain) = open(mutableListOf("s201", "s203"), true)
        assertEquals(listOf(true, false, true), studentsAgain.checked())
        assertEquals(listOf(true, true, true, true), parentsAgain.checked())
        // With allParents true, the tab's all-parents radio comes back checked too.
        assertTrue(parentsAgain.requireView().findViewById<RadioButton>(R.id.radio).isChecked)
    }
}
