/*
 * Starts the application. It stores this instance and a video proxy cache server in companion
 * fields, initialises ARouter and registers the shared activity lifecycle callbacks. It then
 * creates each module class listed in MODULE_LIST by reflection and calls its
 * IApplication.onCreate, and finally sets up logging and CommUtils. The companion fields are
 * lateinit, so reading them before onCreate runs throws instead of returning null.
 */
package com.normelia.module.common.base

import android.app.Application
import android.content.Context
import androidx.appcompat.app.AppCompatDelegate
import com.alibaba.android.arouter.launcher.ARouter
import com.danikula.videocache.HttpProxyCacheServer
import com.normelia.module.common.base.interfaces.IApplication
import com.normelia.module.common.base.lifecycled.MyActivityLifecycleCallbacks
import com.normelia.module.common.constant.MODULE_LIST
import com.normelia.module.common.utils.CommUtils
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.DiskLogAdapter
import com.orhanobut.logger.Logger

open class BaseApplication : Application() {

    //锁屏激活开关
    var lockLive = false

    companion object {
        lateinit var sInstance: BaseApplication
        lateinit var sProxy: HttpProxyCacheServer
        fun getInstance(): BaseApplication? {
            return sInstance
        }

        fun getProxy(): HttpProxyCacheServer {
            return sProxy
        }

        val context: Context
            get() = sInstance
    }

    override fun onCreate() {
        super.onCreate()

        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        // This is set before the callbacks are registered and before the modules start, so both
        // can read BaseApplication.sInstance.
        sInstance = this
        sProxy = HttpProxyCacheServer(this)
        ARouter.init(this)

        //全局监听界面生命周期
        registerActivityLifecycleCallbacks(MyActivityLifecycleCallbacks())

        //使用反射实现模块间交互。（创建对应module中的application。）
        baseApplicationInit()

        Logger.addLogAdapter(AndroidLogAdapter())
        Logger.addLogAdapter(DiskLogAdapter())

        CommUtils.init(this)
    }

    private fun baseApplicationInit() {
        // newInstance needs a public no-argument constructor. A class that fails to load or build
        // only has its stack trace printed, and the loop goes on. A class that is not an
        // IApplication is built and then ignored.
        for (className in MODULE_LIST) {
            try {
                val clazz = Class.forName(className)
                val obj = clazz.newInstance()
                if (obj is IApplication) {
                    obj.onCreate(this)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
