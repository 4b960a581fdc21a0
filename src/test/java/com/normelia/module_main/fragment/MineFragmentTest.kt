/*
 * Tests the Mine tab of the main screen for a parent account: the user's name, type and version;
 * opening the profile and settings; the notification switches; clearing the cache; and the
 * no-disturb period. Texts are read inside MineFragment's own view, because the class tab reuses
 * the same ids. Switch taps set the pressed state first, since the switches ignore changes made by
 * code. The Gallery provider records what the cache clearing asks MediaStore to delete.
 */
package com.normelia.module_main.fragment

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.Switch
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.netease.nimlib.sdk.NimCloud
import com.normelia.module.common.utils.CommUtils
import com.normelia.module_im.config.preference.UserPreferences
import com.normelia.module_im.main.activity.NoDisturbActivity
import com.normelia.module_main.R
import com.normelia.module_main.activity.MainActivity
import com.normelia.module_main.activity.SettingActivity
import com.normelia.module_main.activity.UserProfileActivity
import com.normelia.testing.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

class MineFragmentTest : AppTest() {

    /** The main screen with its "Mine" tab open. */
    private fun openMine(): Activity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.rbMine).performClick()
        // Idling lets the tab switch and its fragment appear before any view is looked up.
        shadowOf(Looper.getMainLooper()).idle()
        return main
    }

    /** A text of the Mine tab itself (the class tiles of the first tab use the same ids). */
    private fun Activity.text(id: Int) = (this as FragmentActivity).supportFragmentManager.fragments
        .first { it is MineFragment }.requireView().findViewById<TextView>(id).text.toString()

    /** A tap, as a user's finger gives it (the switches ignore changes made by code). */
    private fun tap(view: View) {
        // The pressed flag is what marks the click as a user's.
        view.isPressed = true
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun theMineTabShowsWhoIAmAndOpensMyProfileAndTheSettings() {
        signIn("zhaojianguo", "p123456")
        val main = openMine()
        // The name is filled in after the user is loaded, so an empty name means "not yet".
        waitUntil { main.text(R.id.tvName).isNotEmpty() }

        assertEquals("赵建国", main.text(R.id.tvName))
        assertEquals("家长", main.text(R.id.tvType))
        assertEquals("1.0", main.text(R.id.tvVersion))
        // Each click is checked at once against the next started intent.
        main.findViewById<View>(R.id.clProfile).performClick()
        assertEquals(UserProfileActivity::class.java.name, startedActivity())
        Thread.sleep(200)   // the screen drops a second tap within 0.2 s
        main.findViewById<View>(R.id.clSetting).performClick()
        assertEquals(SettingActivity::class.java.name, startedActivity())
    }

    @Test
    fun notificationsTurnedOffReachNimAndStayOff() {
        signIn("zhaojianguo", "p123456")
        var main = openMine()
        // The message switch starts on, and the tap turns it off.
        tap(main.findViewById<Switch>(R.id.switchMessageNotice).also { assertTrue(it.isChecked) })
        tap(main.findViewById<Switch>(R.id.switchNotification_detail))

        // NIM stores both flags per account (p301), so they are read under this account.
        assertEquals(false, NimCloud.pushEnabled["p301"])
        assertEquals(true, NimCloud.pushShowNoDetail["p301"])
        assertTrue(UserPreferences.getStatusConfig().hideContent)

        main = openMine()   // the app again
        // A new main screen must read both switches back from stored state instead of starting
        // with its defaults.
        assertFalse(main.findViewById<Switch>(R.id.switchMessageNotice).isChecked)
        assertFalse(main.findViewById<Switch>(R.id.switchNotification_detail).isChecked)
    }

    @Test
    fun clearingTheCacheDeletesTheFilesAfterConfirming() {
        signIn("zhaojianguo", "p123456")
        // Registered under the MediaStore authority, so the screen's delete on the media store
        // reaches Gallery and is recorded.
        val gallery = Robolectric.setupContentProvider(Gallery::class.java, MediaStore.AUTHORITY)
        // 2 × 1024 × 1024 = 2,097,152 bytes, exactly 2 MiB, which the tab shows as 2.00M.
        val file = File(CommUtils.getFileRootDirectory(), "download.jpg").apply { writeBytes(ByteArray(2 * 1024 * 1024)) }
        val main = openMine()
        assertEquals("2.00M", main.text(R.id.tvCache))

        main.findViewById<View>(R.id.clClearCache).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(file.exists())   // only asked so far
        (main as FragmentActivity).supportFragmentManager.findFragmentByTag("TextDialog")!!
                .requireView().findViewById<View>(R.id.tvPositive).performClick()
        // Deletion happens after the confirm click, so the success toast is awaited before the
        // file is checked.
        waitUntil { ShadowToast.getTextOfLatestToast() == "清除缓存成功！" }

        assertFalse(file.exists())
        // The media store is asked to forget entries by the root folder's path followed by %.
        assertEquals(CommUtils.getFileRootDirectory() + "%", gallery.deleted)
        assertEquals("0.00 M", main.text(R.id.tvCache))
    }

    @Test
    fun aNoDisturbPeriodIsSetAndShown() {
        signIn("zhaojianguo", "p123456")
        val main = openMine()
        main.findViewById<View>(R.id.clNoDisturb).performClick()
        // The screen is started for a result; its intent is used both to launch NoDisturbActivity
        // and to return the result.
        val request = shadowOf(main).nextStartedActivityForResult
        assertEquals(NoDisturbActivity::class.java.name, request.intent.component!!.className)

        val noDisturb = launch(request.intent)
        // The switch is set directly, and no times are picked, so the period shown below is the
        // screen's default.
        noDisturb.findViewById<Switch>(R.id.switchNoDisturb).isChecked = true
        noDisturb.findViewById<View>(R.id.tvSave).performClick()
        val result = shadowOf(noDisturb)
        // Hands the no-disturb screen's result back, as the system would after it finishes.
        shadowOf(main).receiveResult(request.intent, result.resultCode, result.resultIntent)

        assertEquals("22:00到08:00", main.text(R.id.tvNoDisturb))
        assertTrue(UserPreferences.getStatusConfig().downTimeToggle)
    }

    /** The phone's gallery (MediaStore), as far as the screen uses it: forgetting pictures under a folder. */
    class Gallery : ContentProvider() {
        /**
         * The first selection argument of the last delete; it stays null until delete is called.
         */
        var deleted: String? = null

        override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
            deleted = selectionArgs?.first()
            // Reports no rows deleted; the test checks only the argument.
            return 0
        }

        /**
         * Returning true makes the provider usable. The other operations answer nothing, because
         * the screen does not use them in these tests.
         */
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? = null
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0
    }
}
