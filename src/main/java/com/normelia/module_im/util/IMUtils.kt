/*
 * Signs the user out of the app. It blanks the saved token, logs out of the UI kit and clears
 * Cache, then opens the login route carrying the kickOut flag and finishes every activity. Only a
 * voluntary logout also logs out of the NIM AuthService. The Activity extension just forwards its
 * flag to appLogout.
 */
package com.normelia.module_im.util

import android.app.Activity

import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.ActivityUtils
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.auth.AuthService
import com.normelia.module.common.utils.saveUserToken
import com.normelia.module_im.Cache
import com.normelia.module_im.uikit.api.NimUIKit

fun Activity.logout(kickOut: Boolean = false) {
    appLogout(kickOut)
}

/**
 *    退出登录：清除令牌与缓存，跳转登录页并关闭所有页面
 */
fun appLogout(kickOut: Boolean = false) {
    saveUserToken("")
    NimUIKit.logout()
    Cache.clear()
    //清除缓存


    ARouter.getInstance().build("/main/Login")
        .withBoolean("kickOut", kickOut).navigation()
    ActivityUtils.finishAllActivities()

    // 被踢下线时不再调用云信登出
    if (!kickOut) {
        NIMClient.getService (AuthService::class.java).logout()
    }
}
