/*
 * Follows a first login, where t101 has no avatar, into the avatar-and-nickname setup screen and
 * on to the main screen. The test then reads the NIM user info back. The saved nickname must be
 * the edited one, and the avatar URL must serve bytes that decode as an image. Native graphics let
 * BitmapFactory decode those bytes for real.
 */
package com.normelia.module_main.activity

import android.content.Intent
import android.graphics.BitmapFactory
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import com.netease.nimlib.sdk.NimCloud
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum
import com.normelia.module_main.R
import com.normelia.testing.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.annotation.GraphicsMode
import java.net.URL

@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SettingHeaderActivityTest : AppTest() {

    @Test
    fun aFirstLoginSetsUpMyAvatarAndNicknameBeforeTheMainScreen() {
        // Unlike LoginActivityTest, no avatar is set first, which makes this a first login.
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.etUserName).setText("wangfang")
        login.findViewById<EditText>(R.id.etPassword).setText("t123456")
        login.findViewById<View>(R.id.loginBtn).performClick()
        var next: Intent? = null
        // The intent is captured because startedIntent consumes it, and it is launched below.
        waitUntil { startedIntent()?.also { next = it } != null }
        assertEquals(SettingHeaderActivity::class.java.name, next!!.component!!.className)

        val setup = launch(next!!)
        waitUntil { setup.findViewById<ImageView>(R.id.ivHeader).drawable != null }   // the default avatar
        val name = setup.findViewById<EditText>(R.id.etUserName)
        // The field starts with the account's name as the server gave it, so saving changes that
        // name.
        assertEquals("王芳", name.text.toString())
        name.setText("芳老师")
        setup.findViewById<View>(R.id.tvSave).performClick()

        waitUntil { startedActivity() == MainActivity::class.java.name }
        val info = NimCloud.userInfos.getValue("t101")
        assertEquals("芳老师", info[UserInfoFieldEnum.Name])
        // Fetches the uploaded avatar from the URL stored in NIM, which proves the upload reached
        // the server.
        val avatar = URL(info[UserInfoFieldEnum.AVATAR] as String).readBytes()
        assertNotNull(BitmapFactory.decodeByteArray(avatar, 0, avatar.size))
    }
}
