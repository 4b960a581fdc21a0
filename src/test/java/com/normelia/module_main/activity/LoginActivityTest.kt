/*
 * Drives the login screen through its two fields and button against the local SchoolServer. The
 * login answer arrives asynchronously, so each test polls with waitUntil. The success case checks
 * that both the saved REST account and the NimCloud account are t101. The failure case checks that
 * the server's message is shown as a toast and that no NIM account was set.
 */
package com.normelia.module_main.activity

import android.widget.EditText
import android.view.View
import com.netease.nimlib.sdk.NimCloud
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum
import com.normelia.module.common.utils.getUserAccount
import com.normelia.module_main.R
import com.normelia.testing.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast

class LoginActivityTest : AppTest() {

    /**
     * setup() brings the activity to resumed, so the views exist before the fields are filled. The
     * click only starts the request, so callers must wait for its effects.
     */
    private fun logIn(loginName: String, password: String) {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.etUserName).setText(loginName)
        activity.findViewById<EditText>(R.id.etPassword).setText(password)
        activity.findViewById<View>(R.id.loginBtn).performClick()
    }

    @Test
    fun aTeacherLogsInAndReachesTheMainScreen() {
        // Without an avatar, the login would start SettingHeaderActivity instead (see
        // SettingHeaderActivityTest), and the wait below would time out.
        NimCloud.userInfos.getValue("t101")[UserInfoFieldEnum.AVATAR] = "${server.baseUrl}files/head.png"  // not a first login
        logIn("wangfang", "t123456")

        waitUntil { startedActivity() == MainActivity::class.java.name }
        assertEquals("t101", getUserAccount())
        assertEquals("t101", NimCloud.account)
    }

    @Test
    fun aWrongPasswordShowsTheServersMessage() {
        logIn("wangfang", "wrong")

        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast())
        // A rejected REST login must not go on to the NIM login.
        assertNull(NimCloud.account)
    }
}
