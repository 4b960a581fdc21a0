/*
 * Checks the change-password screen, opened from the settings row. Each invalid form gets its own
 * toast. A valid change applies both to the server login and to the local system user's stored
 * password, which is checked through CommRepository.checkPassword. submit fills all three fields,
 * resets the toast record, waits out the screen's tap filter and idles the main looper before it
 * reads the latest toast.
 */
package com.normelia.module_main.activity

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import com.normelia.module.common.repository.CommRepository
import com.normelia.module_main.R
import com.normelia.module_main.viewModel.LoginViewModel
import com.normelia.testing.AppTest
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

class ChangePasswordActivityTest : AppTest() {

    /** Opens the screen from the settings' "修改密码" row. */
    private fun openScreen(): Activity {
        signIn("wangfang", "t123456")
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        settings.findViewById<View>(R.id.clResetPassword).performClick()
        return launch(startedIntent()!!)
    }

    /** Fills the form, submits it and returns the toast it gave (null if none). */
    private fun Activity.submit(old: String, new: String, confirm: String): String? {
        findViewById<EditText>(R.id.etOldPassword).setText(old)
        findViewById<EditText>(R.id.etNewPassword).setText(new)
        findViewById<EditText>(R.id.etConfirmPassword).setText(confirm)
        // Cleared first, so a null result means this submit showed no toast.
        ShadowToast.reset()
        Thread.sleep(200)   // the screen drops taps closer than 0.2 s
        findViewById<View>(R.id.btnChangePwd).performClick()
        // Runs the click's posted work, so a toast from the local checks is already there.
        shadowOf(Looper.getMainLooper()).idle()
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun aChangedPasswordLogsInAndTheOldOneNoLongerDoes() {
        val screen = openScreen()
        assertTrue("修改密码" in texts(screen.window.decorView))

        screen.submit("t123456", "n654321", "n654321")
        // Success shows a dialog, not a toast.
        waitUntil { ShadowDialog.getLatestDialog()?.let { "修改成功" in texts(it.window!!.decorView) } == true }
        assertTrue(CommRepository.checkPassword("n654321", runBlocking { CommRepository.getSysUser()!!.password }))   // for the unlock screens
        // The screen finishes only after a delay, so two seconds of looper time pass before that
        // is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(screen.isFinishing)

        signIn("wangfang", "n654321")
        // The old password must now be refused by login.
        val old = LoginViewModel().apply { login("wangfang", "t123456") }
        assertEquals("用户名或密码错误", old.message.awaitValue())
    }

    @Test
    fun emptyMismatchedOrUnchangedPasswordsAndAWrongOldOneAreRefused() {
        val screen = openScreen()

        assertEquals("请输入旧密码", screen.submit("", "n654321", "n654321"))
        // A single space counts as no new password.
        assertEquals("请输入新密码", screen.submit("t123456", " ", "n654321"))
        assertEquals("请再次输入新密码", screen.submit("t123456", "n654321", ""))
        assertEquals("两次密码不一致，请重新输入", screen.submit("t123456", "n654321", "n654322"))
        // Identical old and new passwords are refused, even when they match the current one.
        assertEquals("新旧密码一致，请重新输入", screen.submit("t123456", "t123456", "t123456"))

        // A wrong old password passes the local checks and is refused later, so the toast needs a
        // wait.
        screen.submit("t000000", "n654321", "n654321")
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast())
        // After the refusal, the stored password is still the old one.
        assertTrue(CommRepository.checkPassword("t123456", runBlocking { CommRepository.getSysUser()!!.password }))
        signIn("wangfang", "t123456")
    }
}
