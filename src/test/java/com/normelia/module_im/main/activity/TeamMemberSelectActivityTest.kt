/*
 * Checks the contact picker started for team creation. With t101 befriended to p303, the picker
 * shows its title, the teacher's classes and the friend. Tapping the first friend row counts one
 * selection, and confirming returns RESULT_OK with p303 in create_team_result_data.
 */
package com.normelia.module_im.main.activity

import android.app.Activity
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.netease.nimlib.sdk.friend.FriendCloud
import com.normelia.module_im.R
import com.normelia.testing.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class TeamMemberSelectActivityTest : AppTest() {

    private fun Activity.screen(): View = window.decorView.apply {
        // Unlike the other screen helpers, this one idles the main looper first, so each call to
        // screen() also flushes pending updates before layout.
        shadowOf(Looper.getMainLooper()).idle()
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
    }

    @Test
    fun thePickerReturnsTheChosenFriendAndShowsMyClassesAndSchool() {
        signIn("wangfang", "t123456")
        // The friendship is made after sign-in and before the picker opens, so the friend is there
        // when the picker loads its list.
        FriendCloud.befriend("t101", "p303")
        TeamMemberSelectActivity.startActivityForResult(Robolectric.buildActivity(Activity::class.java).setup().get(), "value_create_team", 1)
        val picker = launch(startedIntent()!!)
        // Waiting for the second class name signals that the class section has loaded; the
        // assertion below then checks the title, the first class and the friend.
        waitUntil { "七年级(2)班" in texts(picker.screen()) }
        assertTrue(texts(picker.screen()).toString(), texts(picker.screen()).containsAll(listOf("选择联系人", "七年级(1)班", "孙丽")))

        picker.findViewById<RecyclerView>(R.id.rcvMyFriends).getChildAt(0).performClick()
        assertEquals("已选择:1人", texts(picker.findViewById(R.id.tvSelectedCount)).single())
        picker.findViewById<View>(R.id.btnConfirm).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        // The result carries the picked account id rather than its display name.
        assertEquals(arrayListOf("p303"), shadowOf(picker).resultIntent.getStringArrayListExtra("create_team_result_data"))
    }
}
