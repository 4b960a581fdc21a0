/*
 * Tests the organisation book: it opens at the school root, drills into a department, opens a
 * person's card, and returns through the breadcrumb. Each department is a ContactFragment in the
 * fragment manager, so rows reads the last one. screen idles the looper and lays the window out so
 * the newest fragment's rows exist. Going back is checked through the title, the breadcrumb and
 * the back-stack count.
 */
package com.normelia.module_im.contacts

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.normelia.module_im.R
import com.normelia.module_im.main.activity.PersonalInfoActivity
import com.normelia.testing.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class ContactActivityTest : AppTest() {

    /**
     * Idles first, so fragment transactions and posted loads finish before measuring.
     */
    private fun ContactActivity.screen(): View = window.decorView.apply {
        shadowOf(Looper.getMainLooper()).idle()
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
    }

    /** The rows of the department shown on top. */
    private fun ContactActivity.rows(): RecyclerView =
            supportFragmentManager.fragments.filterIsInstance<ContactFragment>().last().requireView().findViewById(R.id.rvUserList)

    private fun RecyclerView.click(text: String) =
            (0 until childCount).map { getChildAt(it) }.first { text in texts(it) }.performClick()

    @Test
    fun theOrganisationBookOpensADepartmentAPersonAndGoesBackByTheBreadcrumb() {
        signIn("wangfang", "t123456")
        ContactActivity.startDept(Robolectric.buildActivity(Activity::class.java).setup().get(), 0, "青禾实验中学")
        val book = launch(startedIntent()!!) as ContactActivity
        // Each check re-lays the screen, because rows bind only after layout.
        waitUntil { book.screen(); "数学组" in texts(book.rows()) }

        book.rows().click("数学组")
        waitUntil { book.screen(); "李强" in texts(book.rows()) }
        assertEquals("数学组", book.findViewById<TextView>(R.id.tvToolTitle).text.toString())
        // Each ancestor in the breadcrumb carries a trailing ' >', and the current department
        // stays plain.
        assertEquals(listOf("青禾实验中学 >", "数学组"), texts(book.findViewById(R.id.rcvDeptNameList)))

        book.rows().click("李强")
        // The person row starts the card screen with that user's guid.
        val card = startedIntent()!!
        assertEquals(PersonalInfoActivity::class.java.name, card.component!!.className)
        assertEquals("t102", card.getStringExtra("key_user_guid"))

        // Tapping the first breadcrumb entry returns to the root.
        book.findViewById<RecyclerView>(R.id.rcvDeptNameList).getChildAt(0).performClick()
        book.screen()
        assertEquals("青禾实验中学", book.findViewById<TextView>(R.id.tvToolTitle).text.toString())
        assertEquals(listOf("青禾实验中学"), texts(book.findViewById(R.id.rcvDeptNameList)))
        // Exactly one back-stack entry remains after going back.
        assertEquals(1, book.supportFragmentManager.backStackEntryCount)
        assertTrue("数学组" in texts(book.rows()))
    }
}
