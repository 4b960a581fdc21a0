/*
 * Tests the security settings screen: fingerprint unlock, gesture unlock and the searchable
 * switch. Robolectric's fingerprint shadow plays the sensor, and authenticationSucceeds stands for
 * a verified finger. The helpers tap, draw and confirm each idle the main looper, so the dialogs,
 * preferences and started screens they cause are in place when the next line asserts. The gesture
 * screen is launched from the intent the switch started, and its result is handed back through
 * returnFrom, which refreshes the switch and the change row. Settings live in SPUtils under
 * sf_fingerprint and sf_gesturelock, which AppTest clears after each test.
 */
package com.normelia.module_main.activity

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.hardware.fingerprint.FingerprintManager
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import com.blankj.utilcode.util.SPUtils
import com.normelia.module.common.repository.CommRepository
import com.normelia.module_main.R
import com.normelia.testing.AppTest
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowFingerprintManager
import org.robolectric.shadows.ShadowToast

class SettingActivityTest : AppTest() {

    /**
     * Set by openSettings; switch(), returnFrom and the row lookups need it to have run first.
     */
    private lateinit var settings: SettingActivity

    private fun openSettings(loginName: String = "wangfang", password: String = "t123456") {
        signIn(loginName, password)
        settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
    }

    private fun switch(id: Int) = settings.findViewById<CompoundButton>(id)

    /**
     * Tests call this before openSettings, so the screen meets a sensor with hardware and the
     * given number of enrolled fingers; zero enrolled is the "no fingerprint recorded" case.
     */
    private fun sensor(enrolled: Int) = Shadow.extract<ShadowFingerprintManager>(app.getSystemService(FingerprintManager::class.java))
            .apply { setIsHardwareDetected(true); setDefaultFingerprints(enrolled) }

    /** A finger's tap: the switch or row is pressed while it is clicked. */
    private fun tap(view: View) {
        val time = SystemClock.uptimeMillis()
        // ACTION_DOWN marks the view pressed, so the switch's listener sees a user's change rather
        // than one made by code.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 1f, 1f, 0))
        // View posts the click from ACTION_UP instead of running it there, so the looper must idle
        // before the click and any dialog it shows have happened.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Matches whole texts of the dialog, so a two-line message must be given with its newline.
     */
    private fun assertDialogShows(text: String) = assertTrue(text in texts(latestDialog().window!!.decorView))

    private fun confirm() {
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling lets the positive button's follow-up, such as the next dialog or a started
        // screen, happen before the test goes on.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Kept so returnFrom answers the same request the settings screen made.
     */
    private lateinit var gestureRequest: Intent

    /** Taps the gesture switch and opens the gesture screen it asked for. */
    private fun openGestureScreen(): Activity {
        tap(switch(R.id.switchGesture))
        // Consumes the started intent, so a later startedIntent or startedActivity sees only what
        // comes after it.
        gestureRequest = startedIntent()!!
        return launch(gestureRequest)
    }

    private fun returnFrom(screen: Activity) =
            shadowOf(settings).receiveResult(gestureRequest, shadowOf(screen).resultCode, null)

    /**
     * Empty when no gesture is stored, which the tests check against.
     */
    private fun gesture() = SPUtils.getInstance().getString("sf_gesturelock")

    @Test
    fun fingerprintUnlockIsTurnedOnAndOffByAVerifiedFinger() {
        val sensor = sensor(enrolled = 1)
        openSettings()
        val fingerprint = switch(R.id.switchFingerprint)

        tap(fingerprint)
        assertDialogShows("长按指纹解锁键开启指纹解锁")
        // The shadow reports success to the screen's authentication callback, which stores the
        // flag and closes the dialog.
        sensor.authenticationSucceeds()
        assertTrue(SPUtils.getInstance().getBoolean("sf_fingerprint"))
        assertFalse(latestDialog().isShowing)

        tap(fingerprint)
        assertDialogShows("确定关闭指纹解锁？")
        // Turning fingerprint unlock off takes two steps: a yes in the confirm dialog, then a
        // second verified finger.
        confirm()
        assertDialogShows("长按指纹解锁键关闭指纹解锁")
        sensor.authenticationSucceeds()
        assertFalse(SPUtils.getInstance().getBoolean("sf_fingerprint"))
        assertFalse(fingerprint.isChecked)
    }

    @Test
    fun withoutAnEnrolledFingerTheSwitchStaysOffAndTheSystemSettingsAreOffered() {
        sensor(enrolled = 0)
        openSettings()

        tap(switch(R.id.switchFingerprint))
        // With zero enrolled fingers the switch must not stay checked, and the only way on is
        // through the system's security settings.
        assertFalse(switch(R.id.switchFingerprint).isChecked)
        assertDialogShows("您还没有录制指纹，是否录入？")
        confirm()
        assertEquals(Settings.ACTION_SECURITY_SETTINGS, startedIntent()!!.action)
    }

    @Test
    fun fingerprintAndGestureUnlockExcludeEachOther() {
        val sensor = sensor(enrolled = 1)
        // Stored before the screen opens, so the screen starts with the gesture switch checked.
        SPUtils.getInstance().put("sf_gesturelock", "01258")
        openSettings()
        assertTrue(switch(R.id.switchGesture).isChecked)

        tap(switch(R.id.switchFingerprint))
        assertDialogShows("长按指纹解锁键开启指纹解锁\n并关闭手势解锁")
        sensor.authenticationSucceeds()
        // Turning fingerprint unlock on clears the stored gesture to empty and hides the
        // change-gesture row.
        assertEquals("", gesture())
        assertFalse(switch(R.id.switchGesture).isChecked)
        assertEquals(View.GONE, settings.findViewById<View>(R.id.clChangeGesture).visibility)

        tap(switch(R.id.switchGesture))
        assertDialogShows("继续开启手势解锁\n将关闭指纹解锁")
        // Going the other way, confirming clears the fingerprint flag and then opens the gesture
        // setup screen.
        confirm()
        assertFalse(SPUtils.getInstance().getBoolean("sf_fingerprint"))
        assertEquals(GestureLockSettingActivity::class.java.name, startedActivity())
    }

    @Test
    fun aGestureIsSetByDrawingItTwiceAlikeAndDeletedByDrawingItAgain() {
        openSettings()
        var screen = openGestureScreen()
        val tip = screen.findViewById<TextView>(R.id.mTvTip)

        // "01258" with draw's grid: cell c is a third of the view's shorter side, and dot d sits
        // at ((d % 3 + 0.5)c, (d / 3 + 0.5)c). So 0, 1 and 2 run along the top row at y = 0.5c,
        // and 5 and 8 go down the right column at x = 2.5c.
        draw(screen.findViewById(R.id.mGlvSet), "01258")
        assertEquals("已设置一次，请重新设置第二次密码", tip.text)
        draw(screen.findViewById(R.id.mGlvSet), "03678")
        assertEquals("两次密码不一致", tip.text)
        // A mismatched second draw stores nothing.
        assertEquals("", gesture())

        draw(screen.findViewById(R.id.mGlvSet), "01258")
        // Two matching draws in a row store the gesture and finish the screen.
        draw(screen.findViewById(R.id.mGlvSet), "01258")
        assertEquals("01258", gesture())
        assertTrue(screen.isFinishing)
        returnFrom(screen)
        assertTrue(switch(R.id.switchGesture).isChecked)
        assertEquals(View.VISIBLE, settings.findViewById<View>(R.id.clChangeGesture).visibility)

        // With a gesture stored, the same switch opens the screen in delete mode, which asks for
        // the stored gesture.
        screen = openGestureScreen()
        assertEquals("删除手势密码", screen.findViewById<TextView>(R.id.mTvTitle).text)
        draw(screen.findViewById(R.id.mGlvSet), "03678")
        // A wrong gesture only shows a toast; the stored gesture stays.
        assertEquals("密码错误，请重试", ShadowToast.getTextOfLatestToast())
        draw(screen.findViewById(R.id.mGlvSet), "01258")
        assertEquals("", gesture())
        returnFrom(screen)
        assertFalse(switch(R.id.switchGesture).isChecked)
        assertEquals(View.GONE, settings.findViewById<View>(R.id.clChangeGesture).visibility)
    }

    @Test
    fun theGestureIsChangedAfterTheOldOneIsDrawn() {
        SPUtils.getInstance().put("sf_gesturelock", "01258")
        openSettings()
        // The change row starts the gesture screen directly, without going through the switch.
        settings.findViewById<View>(R.id.clChangeGesture).performClick()
        val screen = launch(startedIntent()!!)
        val lock = screen.findViewById<View>(R.id.mGlvSet)

        draw(lock, "03678")
        // The old gesture must be drawn first; a wrong one is refused with a toast.
        assertEquals("密码错误，请重试", ShadowToast.getTextOfLatestToast())
        draw(lock, "01258")
        assertEquals("请设置新密码", screen.findViewById<TextView>(R.id.mTvTitle).text)
        // After the old gesture, the new one is set like a first gesture, by drawing it twice.
        draw(lock, "03678")
        draw(lock, "03678")
        assertEquals("03678", gesture())
        assertTrue(screen.isFinishing)
    }

    @Test
    fun theSearchableSwitchIsKeptByTheServerAndRolledBackWhenItFails() {
        // Uses a student account, whose search setting starts on; it is loaded from the server
        // asynchronously, hence the wait.
        openSettings("zhaozihan", "s123456")
        val search = switch(R.id.switchSearch)
        waitUntil { search.isChecked }

        tap(search)
        // The local SysUser row changes only after the server has accepted the change, so it is
        // polled.
        waitUntil { runBlocking { CommRepository.getSysUser()!!.search } == 0 }
        assertEquals(0, signIn("zhaozihan", "s123456").search)   // the server answers it at the next login

        server.stop()
        // Clears earlier toasts, so the wait below can only end on the failure's toast.
        ShadowToast.reset()
        tap(search)
        waitUntil { ShadowToast.getTextOfLatestToast() != null }   // the failure
        // This tap would turn search back on (search 1). The failed request reverts the switch to
        // off, and the stored value stays 0.
        assertFalse(search.isChecked)
        assertEquals(0, runBlocking { CommRepository.getSysUser()!!.search })
    }
}
