/*
 * Covers three ways a session ends: an explicit logout, the server rejecting a stored token, and
 * NIM reporting a login on another device. Each test first calls signIn, so a token and a NIM
 * account are in place before any screen starts. startedActivity and startedIntent consume started
 * intents in order, so each check sees the next screen the app opened.
 */
package com.normelia.module_main.activity

import android.content.DialogInterface
import android.content.Intent
import android.widget.TextView
import com.netease.nimlib.sdk.NimCloud
import com.netease.nimlib.sdk.auth.ClientType
import com.normelia.module.common.utils.getUserToken
import com.normelia.testing.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric

class LogoutTest : AppTest() {

    @Test
    fun loggingOutEndsTheSessionOnTheLoginScreen() {
        signIn("wangfang", "t123456")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        // The assertions that follow do not wait, so logout must open the login screen and clear
        // the token before it returns.
        main.logout()

        assertEquals(LoginActivity::class.java.name, startedActivity())
        assertEquals("", getUserToken())
        assertNull(NimCloud.account)
    }

    @Test
    fun aRejectedTokenAsksToLogInAgain() {
        signIn("wangfang", "t123456")
        server.stop()
        // The server restarts on the same port, so the app's configured base URL still reaches it.
        server.start(server.port)   // the server forgets every token it issued

        Robolectric.buildActivity(MainActivity::class.java).setup()
        // latestDialog throws while no dialog exists yet, because the cast of null fails;
        // runCatching turns that into "not yet".
        waitUntil { runCatching { latestDialog().isShowing }.getOrDefault(false) }
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        waitUntil { startedActivity() == LoginActivity::class.java.name }
        assertEquals("", getUserToken())
    }

    @Test
    fun beingKickedOutByAnotherDeviceOpensTheLoginScreenWithATip() {
        signIn("wangfang", "t123456")
        Robolectric.buildActivity(SplashActivity::class.java).setup()

        NimCloud.kick("t101", ClientType.iOS)
        var intent: Intent? = null
        // The intent is kept because startedIntent consumes it, and it is needed both for the
        // class check and for the launch.
        waitUntil { startedIntent()?.also { intent = it } != null }
        assertEquals(LoginActivity::class.java.name, intent!!.component!!.className)

        // The tip is checked on the launched screen, so it has to travel inside this intent.
        launch(intent!!)
        assertEquals("您的帐号在其他设备（iOS）登录，如果这不是您的操作，请及时修改您的登录密码。",
                latestDialog().findViewById<TextView>(android.R.id.message)!!.text.toString())
    }
}
