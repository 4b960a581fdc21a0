/*
 * Starts the NIM IM SDK for the application. In every process, onCreate initializes NIMClient with
 * any saved credentials and installs the crash handler. Only the main process goes on to register
 * push handling, prepare pinyin lookup, configure UIKit, apply the notification preference and
 * start IMInitManager. baseApplication is lateinit, so onCreate must run before initUIKit or
 * buildUIKitOptions read it. On Android P and above, each process also gets its own WebView data
 * directory suffix.
 */
package com.normelia.module_im

import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.webkit.WebView
import com.huawei.hms.support.common.ActivityMgr
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.auth.LoginInfo
import com.netease.nimlib.sdk.mixpush.NIMPushClient
import com.netease.nimlib.sdk.util.NIMUtil
import com.normelia.module.common.base.BaseApplication
import com.normelia.module.common.base.interfaces.IApplication
import com.normelia.module.common.utils.getUserAccount
import com.normelia.module.common.utils.getUserToken
import com.normelia.module_im.chatroom.ChatRoomSessionHelper
import com.normelia.module_im.common.util.crash.AppCrashHandler
import com.normelia.module_im.config.preference.UserPreferences
import com.normelia.module_im.contact.ContactHelper
import com.normelia.module_im.event.DemoOnlineStateContentProvider
import com.normelia.module_im.mixpush.DemoMixPushMessageHandler
import com.normelia.module_im.mixpush.DemoPushContentProvider
import com.normelia.module_im.session.NimDemoLocationProvider
import com.normelia.module_im.session.SessionHelper
import com.normelia.module_im.uikit.api.NimUIKit
import com.normelia.module_im.uikit.api.UIKitOptions
import com.normelia.module_im.uikit.business.contact.core.query.PinYin

class IMApplication : IApplication {
    private lateinit var baseApplication: BaseApplication


    /**
     * Returns null when either the account or the token is empty, so the SDK starts without
     * automatic login. Otherwise the account is cached in lower case while LoginInfo keeps the
     * original, e.g. "Alice" and "t1" give Cache account "alice" and LoginInfo("Alice", "t1").
     */
    private fun getLoginInfo(): LoginInfo? {
        val account = getUserAccount() ?: ""
        val token = getUserToken() ?: ""
        return if (TextUtils.isEmpty(account) || TextUtils.isEmpty(token)) {
            null
        } else {
            Cache.setAccount(account.toLowerCase())
            LoginInfo(account, token)
        }
    }

    override fun onCreate(baseApplication: BaseApplication) {
        this.baseApplication = baseApplication
        // Set before SDK init so Cache holds the application context for any code it triggers.
        Cache.context = baseApplication
        // SDK初始化
        NIMClient.init(baseApplication, getLoginInfo(), IMSDKOptionConfig.getSDKOptions(baseApplication))
        // crash handler
        AppCrashHandler.getInstance(baseApplication)
        // Processes other than the main one get only the SDK init and crash handler above.
        if (NIMUtil.isMainProcess(baseApplication)) {
            // 注册activity的生命网周期
            ActivityMgr.INST.init(baseApplication)
            // 注册mix push消息处理器
            NIMPushClient.registerMixPushMessageHandler(DemoMixPushMessageHandler())
            // 初始化汉字拼音工具类
            PinYin.init(baseApplication)
            PinYin.validate()
            // 初始化UIKit模块
            initUIKit()
            // The stored user preference decides whether the SDK shows notifications.
            NIMClient.toggleNotification(UserPreferences.getNotificationToggle());
            //初始化IM
            IMInitManager.init(true)
        }
        // WebView数据目录后缀
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Separate processes may not share a WebView data directory on Android P and above, so
            // the process name makes each suffix unique and keeps it the same from one start to
            // the next.
            val processName = android.app.Application.getProcessName()
            WebView.setDataDirectorySuffix("" + processName)
        }
    }

    /**
     * NimUIKit.init runs first, and the location, push content and online state providers plus the
     * session, chat room and contact helpers are set after it.
     */
    private fun initUIKit() {
        // 初始化UIKit
        NimUIKit.init(baseApplication, buildUIKitOptions())
        // 设置地理位置提供者
        NimUIKit.setLocationProvider(NimDemoLocationProvider())

        // 会话窗口的定制初始化。
        SessionHelper.init()

        // 聊天室聊天窗口的定制初始化。
        ChatRoomSessionHelper.init()

        // 通讯录列表定制初始化
        ContactHelper.init()

        // 添加自定义推送文本
        NimUIKit.setCustomPushContentProvider(DemoPushContentProvider())

        NimUIKit.setOnlineStateContentProvider(DemoOnlineStateContentProvider())
    }

    private fun buildUIKitOptions(): UIKitOptions {
        val options = UIKitOptions()
        // The UIKit cache lives in an "app" subfolder of the SDK cache directory, e.g. "/x/cache"
        // becomes "/x/cache/app".
        options.appCacheDir = IMSDKOptionConfig.getAppCacheDir(baseApplication) + "/app"
        return options;
    }
}
