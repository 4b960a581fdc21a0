/*
 * Checks where the splash screen sends the user: to login without a saved login, or to the main
 * screen with the chosen lock on top. Each start runs the splash screen and advances the paused
 * main looper by two seconds, so its delayed navigation happens.
 */
package com.normelia.module_main.activity

import android.os.Looper
import com.blankj.utilcode.util.SPUtils
import com.normelia.testing.AppTest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class SplashActivityTest : AppTest() {

    private fun startApp() {
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        // Moves the looper's clock forward, so work posted with a delay of up to two seconds runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
    }

    @Test
    fun withoutASavedLoginTheAppOpensTheLoginScreen() {
        startApp()
        assertEquals(LoginActivity::class.java.name, startedActivity())
    }

    @Test
    fun aSavedLoginOpensTheMainScreenUnderTheLockThatIsSet() {
        signIn("wangfang", "t123456")
        startApp()
        assertEquals(MainActivity::class.java.name, startedActivity())

        SPUtils.getInstance().put("sf_gesturelock", "0124")
        startApp()
        // The main screen and the lock screen are both started, and their order is not checked, so
        // each pair is compared as a set. Both intents are consumed, so the next startApp is
        // checked on its own.
        assertEquals(setOf(MainActivity::class.java.name, GestureLockActivity::class.java.name),
                setOf(startedActivity(), startedActivity()))

        // With both settings present, the lock opened is FingerLockActivity rather than
        // GestureLockActivity.
        SPUtils.getInstance().put("sf_fingerprint", true)   // fingerprint wins over the gesture
        startApp()
        assertEquals(setOf(MainActivity::class.java.name, FingerLockActivity::class.java.name),
                setOf(startedActivity(), startedActivity()))
    }
}
