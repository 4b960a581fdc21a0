/*
 * Runs the global people search as the teacher. An empty key word is refused with a toast. A key
 * word then lists every matching name and no other, and tapping a result fires an intent for that
 * person's card with the account id. Taps are spaced past the screen's 0.2 s filter. Results are
 * read only after idling the looper and laying out the window inside the wait.
 */
package com.normelia.module_main.activity

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.normelia.module_im.main.activity.PersonalInfoActivity
import com.normelia.module_main.R
import com.normelia.testing.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class GlobalSearchActivityTest : AppTest() {

    @Test
    fun peopleSearchRefusesAnEmptyKeyWordThenFindsByNameAndOpensACard() {
        signIn("wangfang", "t123456")
        val search = launch(Intent(app, GlobalSearchActivity::class.java))
        search.findViewById<View>(R.id.tvSearch).performClick()
        // No text has been typed yet, so the first tap hits the empty check.
        assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast())

        search.findViewById<EditText>(R.id.searchEdit).setText("赵")
        Thread.sleep(250)   // the screen drops a second tap within 0.2 s
        search.findViewById<View>(R.id.tvSearch).performClick()
        val rows = search.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil {
            // Each try runs the posted work and lays out again, because the results arrive after
            // the tap.
            shadowOf(Looper.getMainLooper()).idle()
            search.window.decorView.apply {
                measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
                layout(0, 0, 1080, 1920)
            }
            "赵建国" in texts(rows)
        }
        // Both names containing the key word show, and a name without it does not.
        assertTrue(texts(rows).containsAll(listOf("赵子涵", "赵建国")))
        assertFalse("王芳" in texts(rows))

        Thread.sleep(250)   // the screen drops a second tap within 0.2 s
        (0 until rows.childCount).map { rows.getChildAt(it) }.first { "赵建国" in texts(it) }.performClick()
        val card = startedIntent()!!
        assertEquals(PersonalInfoActivity::class.java.name, card.component!!.className)
        // The card receives the account id under the key_user_guid extra.
        assertEquals("p301", card.getStringExtra("key_user_guid"))
    }
}
