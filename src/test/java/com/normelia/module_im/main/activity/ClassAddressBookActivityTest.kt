/*
 * Covers the class address book for team c701, opened by the teacher. Its parent list opens a
 * parent's card, and its teachers row opens a list of class teachers that opens a teacher's card.
 * openClassBook signs in, starts the screen and waits until a known parent shows after layout.
 * assertOpensCard then reads the intent that a row's click fired.
 */
package com.normelia.module_im.main.activity

import android.app.Activity
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.normelia.module_im.R
import com.normelia.testing.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class ClassAddressBookActivityTest : AppTest() {

    /**
     * Idles before measuring, so posted loads have bound before layout.
     */
    private fun Activity.screen(): View = window.decorView.apply {
        shadowOf(Looper.getMainLooper()).idle()
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
    }

    private fun RecyclerView.click(text: String) =
            (0 until childCount).map { getChildAt(it) }.first { text in texts(it) }.performClick()

    /** The teacher opens the class book of 七年级(1)班 (c701) as the 班级通讯录 tile does. */
    private fun openClassBook(): Activity {
        signIn("wangfang", "t123456")
        ClassAddressBookActivity.start(Robolectric.buildActivity(Activity::class.java).setup().get(), "c701")
        val book = launch(startedIntent()!!)
        waitUntil { "赵建国" in texts(book.screen()) }
        return book
    }

    private fun assertOpensCard(of: String) {
        // Expects the card screen to have been started for the user id [of].
        val card = startedIntent()!!
        assertEquals(PersonalInfoActivity::class.java.name, card.component!!.className)
        assertEquals(of, card.getStringExtra("key_user_guid"))
    }

    @Test
    fun theClassBookListsTheParentsAndOpensOnesCard() {
        val book = openClassBook()
        assertTrue(texts(book.screen()).containsAll(listOf("班级通讯录", "赵建国", "林梅", "孙丽", "吴海涛")))
        book.findViewById<RecyclerView>(R.id.recyclerView).click("赵建国")
        assertOpensCard("p301")
    }

    @Test
    fun theTeachersRowListsTheClassTeachersAndOpensOnesCard() {
        val book = openClassBook()
        // The teachers row opens a separate list screen.
        book.findViewById<View>(R.id.clTeacher).performClick()
        val teachers = launch(startedIntent()!!)
        waitUntil { "李强" in texts(teachers.screen()) }
        // The new screen's title and all three teachers must show.
        assertTrue(texts(teachers.screen()).containsAll(listOf("班级老师", "王芳", "李强", "张敏")))
        teachers.findViewById<RecyclerView>(R.id.recyclerView).click("李强")
        assertOpensCard("t102")
    }
}
