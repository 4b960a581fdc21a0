/*
 * Tests the profile screen of the signed-in teacher t101: what it shows, a picked image becoming
 * the NIM avatar, and a gender change. Picking and gender editing each run in another screen. The
 * test launches that screen from the started intent and hands its result back to the profile
 * screen with receiveResult, as the system would.
 */
package com.normelia.module_main.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import com.netease.nimlib.sdk.NimCloud
import com.netease.nimlib.sdk.uinfo.constant.GenderEnum
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum
import com.normelia.module_main.R
import com.normelia.testing.AppTest
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL

class UserProfileActivityTest : AppTest() {
    private lateinit var profile: Activity

    @Before
    fun openMyProfile() {
        signIn("wangfang", "t123456")
        profile = Robolectric.buildActivity(UserProfileActivity::class.java).setup().get()
    }

    @Test
    fun myProfileShowsMyNamePhoneClassesAndGender() {
        // The class rows are added after the server answers; both must exist before the texts are
        // read.
        waitUntil { profile.findViewById<ViewGroup>(R.id.llClassContainer).childCount == 2 }

        // texts() reads visible views depth first, so this is the screen's top-to-bottom order.
        assertEquals(listOf("我的资料", "头像", "王芳", "13800000101", "七年级(1)班", "七年级(2)班", "性别", "女"),
                texts(profile.window.decorView))
    }

    @Test
    fun aPickedImageIsUploadedAndBecomesMyAvatar() {
        val photo = File(app.cacheDir, "photo.png")
        // Copies a bundled PNG into a file, so it can be offered as a file Uri and its bytes
        // compared later.
        photo.writeBytes(app.resources.openRawResource(R.drawable.main_setting_header_parent_male).readBytes())

        profile.findViewById<View>(R.id.clAvatar).performClick()
        val pick = startedIntent()!!
        val picker = launch(pick)
        // The picker screen itself starts another activity. The test answers that one with
        // RESULT_OK and the photo's Uri, as a chosen image would.
        shadowOf(picker).receiveResult(startedIntent(), Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        // The picker's result code and intent are then forwarded to the profile screen, which
        // uploads the file.
        shadowOf(profile).receiveResult(pick, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)

        waitUntil { ShadowToast.getTextOfLatestToast() == "修改成功" }
        // The served avatar must equal the file byte for byte, so the upload path must not
        // re-encode the image.
        assertArrayEquals(photo.readBytes(), URL(NimCloud.userInfos.getValue("t101")[UserInfoFieldEnum.AVATAR] as String).readBytes())
    }

    @Test
    fun myGenderChangeReachesNimAndShows() {
        profile.findViewById<View>(R.id.clGender).performClick()
        val edit = launch(startedIntent()!!)
        // The edit screen opens with the current gender already selected.
        assertTrue(edit.findViewById<RadioButton>(R.id.rbFemale).isChecked)

        edit.findViewById<View>(R.id.rbMale).performClick()
        edit.findViewById<View>(R.id.tvSave).performClick()

        // Saving finishes the screen only after the change has been made, so the wait also covers
        // the NIM update.
        waitUntil { edit.isFinishing }
        assertEquals(GenderEnum.MALE.value, NimCloud.userInfos.getValue("t101")[UserInfoFieldEnum.GENDER])
        assertEquals("男", profile.findViewById<TextView>(R.id.tvGender).text.toString())
    }
}
