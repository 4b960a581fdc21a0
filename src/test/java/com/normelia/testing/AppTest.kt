package com.normelia.testing

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.LiveData
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.Utils
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.NimCloud
import com.netease.nimlib.sdk.RequestCallbackWrapper
import com.netease.nimlib.sdk.team.TeamService
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum
import com.netease.nimlib.sdk.team.model.CreateTeamResult
import com.normelia.module.common.R
import com.normelia.module.common.model.SysUser
import com.normelia.module.common.repository.CommRepository
import com.normelia.module.common.utils.getUserAccount
import com.normelia.module.common.utils.saveUserAccount
import com.normelia.module_classes.params.ParamsPublishHomework
import com.normelia.module_im.Cache
import com.normelia.module_main.network.ClassNetwork
import com.normelia.module_main.viewModel.LoginViewModel
import com.normelia.stubs.server.SchoolServer
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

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
        Utils.init(app)     // what utilcode's own content provider does in the installed app
        // Listens on the port of the app's base URL resource so the app's requests reach it
        // unchanged; URL.port is -1 when the URL names no port.
        server = SchoolServer().start(URL(app.getString(R.string.server_base_url)).port)
    }

    @After
    fun stopServer() {
        server.stop()
        // These objects outlive the Application that each test gets, so each is reset for the next
        // test.
        NimCloud.reset()
        Cache.clear()
        SPUtils.getInstance().clear()   // utilcode keeps the first test's preferences
        // ARouter's destroy only resets its state in debug mode, so debug is switched on first;
        // otherwise its routing state would carry into the next test.
        ARouter.openDebug()
        ARouter.getInstance().destroy()
        // the test's screens stay subscribed to the bus otherwise, and would answer the next test's events
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
    }

    /** Signs in the way the login screen does: REST and NIM, the user kept in Room and the preferences. */
    protected fun signIn(loginName: String, password: String): SysUser {
        val viewModel = LoginViewModel()
        viewModel.login(loginName, password)
        // awaitValue waits for the first non-null value. A login that posts false fails here at
        // once, and one that posts nothing fails after the 10 s default.
        check(viewModel.loginSuccess.awaitValue()) { "not signed in" }
        // The user the login stored; !! fails the test if nothing was stored.
        return runBlocking { CommRepository.getSysUser()!! }
    }

    /** The signed-in account creates a team with [members], as the create-team caller does; answers its id. */
    protected fun createTeam(name: String, vararg members: String): String {
        var teamId: String? = null
        NIMClient.getService(TeamService::class.java).createTeam(mapOf(TeamFieldEnum.Name to name), TeamTypeEnum.Advanced,
                "", members.toList()).setCallback(object : RequestCallbackWrapper<CreateTeamResult>() {
            override fun onResult(code: Int, result: CreateTeamResult?, exception: Throwable?) {
                teamId = result?.team?.id
            }
        })
        // A failed request leaves teamId null, so this fails with "not in time" after the 10 s
        // default rather than reporting the error code.
        waitUntil { teamId != null }
        return teamId!!
    }

    /** The teacher 王芳 publishes a homework to class c701 on her own phone: her REST identity; this device's NIM stays as it is. */
    protected fun publishHomeworkFromTheTeachersPhone(title: String, content: String) {
        val me = getUserAccount()!!
        // The REST requests carry the saved account, so for this call they are made as t101; this
        // device's NIM login is not touched.
        saveUserAccount("t101")
        runBlocking {
            ClassNetwork.publishHomework(ParamsPublishHomework(classGuid = "c701", content = content, isOnline = 1,
                    parentGuids = listOf("p301"), schoolId = 1001, studentGuids = listOf("s201"), subject = "语文",
                    title = title, startTime = "2026-01-01 08:00", endTime = "2099-01-01 08:00", subjectId = 1, teacherGuid = "t101"))
        }
        // Restores this device's account for the rest of the test.
        saveUserAccount(me)
    }

    /** Starts the activity of [intent] as the system would. */
    @Suppress("UNCHECKED_CAST")
    protected fun launch(intent: Intent): Activity =
            Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()

    /** The next activity started (in the order they were started). */
    protected fun startedIntent(): Intent? = shadowOf(app).nextStartedActivity

    /** The next activity started, by its class name. */
    protected fun startedActivity(): String? = startedIntent()?.component?.className

    /** The texts the view shows (a hint in brackets where a field is empty). */
    protected fun texts(view: View): List<String> = when {
        // A hidden view and everything under it add nothing, whether GONE or INVISIBLE.
        view.visibility != View.VISIBLE -> emptyList()
        // Blank text falls back to the hint in brackets: an empty field with hint Name gives
        // [Name]. No text and no hint give nothing.
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() } ?: view.hint?.let { "[$it]" })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Draws [gesture] (dot indexes of the 3×3 grid) across the gesture view. */
    protected fun draw(view: View, gesture: String) {
        // Dot d is the centre of column d % 3, row d / 3 of a square grid sized by the shorter
        // side. In a 300×300 view, dot 5 is at (250, 150).
        val cell = minOf(view.width, view.height) / 3f
        val points = gesture.map { (it - '0').let { dot -> cell * (dot % 3 + 0.5f) to cell * (dot / 3 + 0.5f) } }
        val time = SystemClock.uptimeMillis()
        points.forEachIndexed { i, (x, y) ->
            val action = if (i == 0) MotionEvent.ACTION_DOWN else MotionEvent.ACTION_MOVE
            // Moves are 10 ms apart from the same down time; the lift follows at 100 ms.
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, action, x, y, 0))
        }
        // An empty gesture has no last point and throws here.
        val (x, y) = points.last()
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, x, y, 0))
        // Runs what the touches posted to the main looper before the caller checks the outcome.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The dialog shown last. */
    protected fun latestDialog(): AlertDialog = ShadowDialog.getLatestDialog() as AlertDialog

    /** Runs the main looper until [condition] holds. */
    protected fun waitUntil(timeoutMillis: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        // The condition is checked before each round, so one that already holds returns without
        // running the looper.
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "not in time" }
            // Idling delivers main-thread work such as callbacks and posted LiveData values; the
            // sleep gives background threads time.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** Runs the main looper until the live data holds a value. */
    protected fun <T> LiveData<T>.awaitValue(): T {
        // A LiveData that holds null is never returned here; it times out instead.
        waitUntil { value != null }
        return value!!
    }
}
