package com.normelia.testing

import android.app.Application
import android.os.Looper
import androidx.lifecycle.LiveData
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.EncryptUtils
import com.netease.nimlib.sdk.NimCloud
import com.normelia.module.common.R
import com.normelia.module.common.model.SysUser
import com.normelia.module.common.param.ParamToken
import com.normelia.module.common.repository.CommRepository
import com.normelia.module.common.utils.DeviceUtils
import com.normelia.module.common.utils.saveSchoolId
import com.normelia.module.common.utils.saveUserAccount
import com.normelia.module.common.utils.saveUserType
import com.normelia.stubs.server.SchoolServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.URL

/**
 * Shared setup: the app under Robolectric with the server stand-in running where the app's
 * setting points.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    protected val app: Application get() = RuntimeEnvironment.getApplication()
    protected lateinit var server: SchoolServer

    @Before
    fun startServer() {
        server = SchoolServer().start(URL(app.getString(R.string.server_base_url)).port)
    }

    @After
    fun stopServer() {
        server.stop()
        NimCloud.reset()
        ARouter.openDebug()
        ARouter.getInstance().destroy()
    }

    /** Signs in as LoginViewModel does (the user kept in Room, the account in the preferences). */
    protected fun signIn(loginName: String, password: String): SysUser = runBlocking {
        val token = ParamToken(loginName, EncryptUtils.encryptMD5ToString(password),
                DeviceUtils.getUniqueId(app), DeviceUtils.getDeviceName())
        CommRepository.login(token, password).also {
            saveUserAccount(it.userGuid)
            saveUserType(it.userType)
            saveSchoolId(it.schoolId)
        }
    }

    /** Runs the main looper until the live data holds a value. */
    protected fun <T> LiveData<T>.awaitValue(timeoutMillis: Long = 10_000): T {
        val end = System.currentTimeMillis() + timeoutMillis
        while (value == null) {
            check(System.currentTimeMillis() < end) { "no value in time" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return value!!
    }
}
