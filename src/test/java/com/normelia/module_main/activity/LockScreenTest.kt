/*
 * Covers the app's lock screens. The gesture lock checks against a pattern stored in SPUtils under
 * sf_gesturelock. The fingerprint lock runs through Robolectric's fingerprint manager shadow, with
 * a password dialog as the fallback. The app also locks again once its process goes to the
 * background. Each unlock shows as a start of MainActivity plus the lock activity finishing. After
 * setup, the tests give 50 ms of looper time before driving the fingerprint flow.
 */
package com.normelia.module_main.activity

import android.app.ActivityManager
import android.content.Context
import android.content.DialogInterface
import android.hardware.fingerprint.FingerprintManager
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.blankj.utilcode.util.SPUtils
import com.normelia.module.common.base.BaseApplication
import com.normelia.module_main.R
import com.normelia.testing.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowFingerprintManager
import org.robolectric.shadows.ShadowToast
import java.time.Duration

class LockScreenTest : AppTest() {

    /**
     * Finds the first EditText under a view. Any other leaf fails the ViewGroup cast, which
     * runCatching turns into null. first() throws when nothing is found.
     */
    private fun editText(view: View): EditText = if (view is EditText) view
            else (0 until (view as ViewGroup).childCount).mapNotNull { runCatching { editText(view.getChildAt(it)) }.getOrNull() }.first()

    @Test
    fun theRightGestureUnlocksAndAWrongOneSaysSo() {
        signIn("wangfang", "t123456")
        // The expected pattern is stored before the activity is built.
        SPUtils.getInstance().put("sf_gesturelock", "01258")
        val activity = Robolectric.buildActivity(GestureLockActivity::class.java).setup().get()
        val lockView = activity.findViewById<View>(R.id.mGlvSet)

        // A wrong sequence gives a toast and leaves the lock open.
        draw(lockView, "03678")
        assertEquals("密码错误，请重试", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)

        draw(lockView, "01258")
        assertEquals(MainActivity::class.java.name, startedActivity())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aFingerprintOrThePasswordUnlocks() {
        signIn("wangfang", "t123456")
        val sensor = Shadow.extract<ShadowFingerprintManager>(app.getSystemService(FingerprintManager::class.java))
        // Hardware present plus one enrolled fingerprint lets the lock start fingerprint
        // authentication.
        sensor.setIsHardwareDetected(true)
        sensor.setDefaultFingerprints(1)

        var activity = Robolectric.buildActivity(FingerLockActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        // The shadow reports a match to the callback the lock registered.
        sensor.authenticationSucceeds()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(MainActivity::class.java.name, startedActivity())
        assertTrue(activity.isFinishing)

        activity = Robolectric.buildActivity(FingerLockActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        ShadowDialog.getLatestDialog().dismiss()    // the fingerprint dialog
        activity.findViewById<View>(R.id.tvLogin).performClick()
        val passwordDialog = latestDialog()
        // This is the account's current password.
        editText(passwordDialog.window!!.decorView).setText("t123456")
        passwordDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { activity.isFinishing }
        assertEquals(MainActivity::class.java.name, startedActivity())
    }

    @Test
    fun withNoFingerEnrolledTheLockSendsToTheSettingsOnceAndThePasswordStaysReachable() {
        signIn("wangfang", "t123456")
        // Hardware is present, but no fingerprint is enrolled.
        Shadow.extract<ShadowFingerprintManager>(app.getSystemService(FingerprintManager::class.java))
                .setIsHardwareDetected(true)

        val lock = Robolectric.buildActivity(FingerLockActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        // With nothing enrolled, the lock sends the user to the security settings.
        assertEquals(Settings.ACTION_SECURITY_SETTINGS, startedIntent()?.action)

        lock.pause().stop().restart().start().resume()    // back from the settings without enrolling
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        // Returning does not send the user to the settings a second time.
        assertNull(startedIntent())
        lock.get().findViewById<View>(R.id.tvLogin).performClick()
        // The password dialog still opens.
        assertTrue(latestDialog().isShowing)
    }

    @Test
    fun theAppLocksAgainWhenItComesBackFromTheBackground() {
        signIn("wangfang", "t123456")
        SPUtils.getInstance().put("sf_gesturelock", "01258")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Takes away whatever MainActivity started during setup, so the later check sees only what
        // follows.
        startedActivity()

        // Reports the app's process as cached, that is, in the background, to any check of the
        // running processes.
        shadowOf(app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).setProcesses(listOf(
                ActivityManager.RunningAppProcessInfo().apply {
                    processName = app.packageName
                    importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED
                }))
        main.pause().stop()
        // Stopping while in the background sets the app's lock flag.
        assertTrue(BaseApplication.sInstance.lockLive)

        main.restart().start().resume()
        // Returning to the foreground opens the gesture lock, because a pattern is stored.
        assertEquals(GestureLockActivity::class.java.name, startedActivity())
    }
}
