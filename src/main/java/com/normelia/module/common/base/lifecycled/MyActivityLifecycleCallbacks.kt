/*
 * App-wide activity lifecycle hooks that drive IActivity setup and an app lock. On creation an
 * IActivity gets initView, then initData, then EventBus registration if it asks for it, and on
 * destruction the registration is undone. When an activity stops while the app process is not in
 * the foreground and a lock is stored, the lockLive flag on the shared BaseApplication is set.
 * While that flag is true, each resumed activity that is not an ILifecycleFilterView is routed to
 * the fingerprint or gesture lock screen.
 */
package com.normelia.module.common.base.lifecycled

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.util.Log
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.StringUtils
import com.normelia.module.common.R
import com.normelia.module.common.base.BaseApplication
import com.normelia.module.common.base.interfaces.IActivity
import org.greenrobot.eventbus.EventBus

class MyActivityLifecycleCallbacks : Application.ActivityLifecycleCallbacks {

    //是否是通过后台激活的
    private var fromBack = false

    override fun onActivityStopped(activity: Activity?) {
        //后台挂起.
        if (null != activity && isBackground(activity)
            && hasLock()) {
            BaseApplication.sInstance.lockLive = true
        }
    }

    override fun onActivityPaused(activity: Activity?) {
    }

    override fun onActivityResumed(activity: Activity?) {
        // Activities that implement the ILifecycleFilterView marker are never sent to a lock
        // screen, even while lockLive is true.
        if (BaseApplication.sInstance.lockLive && activity !is ILifecycleFilterView) {
            //前台被激活.
            if (null != activity) openLockActivity(activity)
        }
        // Clears the flag that isBackground set when a stop happened in the background.
        if (fromBack) {
            fromBack = false
        }
    }

    private fun openLockActivity(activity: Activity) {
        // The fingerprint flag wins: when it is true the gesture string is not read. When neither
        // is set, nothing opens.
        val fingerprint = SPUtils.getInstance().getBoolean("sf_fingerprint")
        if (fingerprint) {
            ARouter.getInstance().build("/main/Finger")
                .withTransition(
                    R.anim.anim_main_alpha_enter_400,
                    R.anim.anim_main_alpha_exit_400
                )
                .navigation()
        } else {
            val gesture = SPUtils.getInstance().getString("sf_gesturelock")
            // A null or empty gesture string opens no lock screen.
            if (!StringUtils.isEmpty(gesture)) {
                ARouter.getInstance().build("/main/Gesture")
                    .withTransition(
                        R.anim.anim_main_alpha_enter_400,
                        R.anim.anim_main_alpha_exit_400
                    )
                    .navigation()
            }
        }
    }

    override fun onActivityDestroyed(activity: Activity?) {
        // This mirrors the registration in onActivityCreated. useEventBus must return the same
        // value at both points, or registering and unregistering fall out of step.
        if (activity is IActivity && activity.useEventBus()) {
            EventBus.getDefault().unregister(activity)
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {
    }

    /**
     * The platform dispatches this from inside Activity.onCreate, so initView and initData run
     * before any code that follows super.onCreate in the subclass.
     */
    override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {
        if (activity is IActivity) {
            activity.initView(savedInstanceState)
            activity.initData()
            if (activity.useEventBus()) {
                EventBus.getDefault().register(activity)
            }
        }
    }

    override fun onActivityStarted(activity: Activity?) {
    }

    /**
     * 存在锁屏密码
     * true：存在锁屏密码
     * false：未设置锁屏密码
     */
    private fun hasLock(): Boolean {
        // Uses the same rule as openLockActivity: the fingerprint flag first, then a non-empty
        // gesture string.
        val fingerprint = SPUtils.getInstance().getBoolean("sf_fingerprint")
        if (fingerprint) {
            return true
        } else {
            val sfGesturelock = SPUtils.getInstance().getString("sf_gesturelock")
            return !StringUtils.isEmpty(sfGesturelock)
        }
    }

    /**
     * 判断当前应用程序处于前台还是后台
     */
    private fun isBackground(context: Context): Boolean {
        val activityManager = context
            .getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val appProcesses = activityManager
            .runningAppProcesses
        // Only the entry whose process name equals the package name decides. If no entry matches,
        // the app counts as foreground.
        for (appProcess in appProcesses) {
            if (appProcess.processName == context.packageName) {
                Log.i(context.packageName, "此appimportace =" +
                        appProcess.importance + ",context.getClass().getName()=" +
                        context.javaClass.name)
                // Any importance other than IMPORTANCE_FOREGROUND, such as visible or cached,
                // counts as background and also sets fromBack.
                if (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    Log.i(context.packageName, "处于后台" + appProcess.processName)
                    fromBack = true
                    return true
                } else {
                    Log.i(context.packageName, "处于前台" + appProcess.processName)
                    return false
                }
            }
        }
        return false
    }
}
