// Stand-in for the NetEase NIM SDK (com.netease.nimlib.sdk), not served: only what this app
// calls, working in memory on NimCloud.
package com.netease.nimlib.sdk

import android.content.Context
import com.netease.nimlib.sdk.auth.AuthService
import com.netease.nimlib.sdk.auth.AuthServiceImpl
import com.netease.nimlib.sdk.auth.AuthServiceObserver
import com.netease.nimlib.sdk.auth.AuthServiceObserverImpl
import com.netease.nimlib.sdk.auth.LoginInfo
import com.netease.nimlib.sdk.auth.OnlineStatus
import com.netease.nimlib.sdk.friend.FriendService
import com.netease.nimlib.sdk.friend.FriendServiceImpl
import com.netease.nimlib.sdk.friend.FriendServiceObserve
import com.netease.nimlib.sdk.friend.FriendServiceObserveImpl
import com.netease.nimlib.sdk.lucene.LuceneService
import com.netease.nimlib.sdk.lucene.LuceneServiceImpl
import com.netease.nimlib.sdk.misc.MiscService
import com.netease.nimlib.sdk.misc.MiscServiceImpl
import com.netease.nimlib.sdk.mixpush.MixPushService
import com.netease.nimlib.sdk.mixpush.MixPushServiceImpl
import com.netease.nimlib.sdk.msg.MsgDevice
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.MsgServiceImpl
import com.netease.nimlib.sdk.msg.MsgServiceObserve
import com.netease.nimlib.sdk.msg.MsgServiceObserveImpl
import com.netease.nimlib.sdk.team.TeamService
import com.netease.nimlib.sdk.team.TeamServiceImpl
import com.netease.nimlib.sdk.team.TeamServiceObserver
import com.netease.nimlib.sdk.team.TeamServiceObserverImpl
import com.netease.nimlib.sdk.uinfo.UserInfoUpdates
import com.netease.nimlib.sdk.uinfo.UserService
import com.netease.nimlib.sdk.uinfo.UserServiceImpl
import com.netease.nimlib.sdk.uinfo.UserServiceObserve
import com.netease.nimlib.sdk.uinfo.UserServiceObserveImpl

object NIMClient {
    private val services: Map<Class<*>, Any> = mapOf(
            AuthService::class.java to AuthServiceImpl(),
            AuthServiceObserver::class.java to AuthServiceObserverImpl(),
            FriendService::class.java to FriendServiceImpl(),
            FriendServiceObserve::class.java to FriendServiceObserveImpl(),
            LuceneService::class.java to LuceneServiceImpl(),
            MiscService::class.java to MiscServiceImpl(),
            MixPushService::class.java to MixPushServiceImpl(),
            MsgService::class.java to MsgServiceImpl(),
            MsgServiceObserve::class.java to MsgServiceObserveImpl(),
            TeamService::class.java to TeamServiceImpl(),
            TeamServiceObserver::class.java to TeamServiceObserverImpl(),
            UserService::class.java to UserServiceImpl(),
            UserServiceObserve::class.java to UserServiceObserveImpl()
    )

    /** What init was given. */
    internal var options: SDKOptions? = null

    /**
     * Starts the SDK in this process (nobody signed in, nothing observed); with [loginInfo] it signs
     * in by itself when the cloud knows that account and token.
     */
    @JvmStatic
    fun init(context: Context, loginInfo: LoginInfo?, options: SDKOptions?) {
        this.options = options
        OnlineStatus.reset()
        UserInfoUpdates.observers.clear()
        MsgDevice.reset()
        NimCloud.account = null
        if (loginInfo != null && OnlineStatus.signIn(loginInfo)) OnlineStatus.change(StatusCode.LOGINED)
    }

    @JvmStatic
    fun <T> getService(clazz: Class<T>): T = clazz.cast(services[clazz]
            ?: throw IllegalArgumentException("no service ${clazz.name}"))

    /** Turns the status-bar notifications of new messages on or off: this stand-in shows none. */
    @JvmStatic
    fun toggleNotification(on: Boolean) {}

    /** The status-bar notifications' settings: this stand-in shows none. */
    @JvmStatic
    fun updateStatusBarNotificationConfig(config: StatusBarNotificationConfig?) {}
}
