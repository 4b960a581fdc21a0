/*
 * Drives the login screen: login builds a token from the phone number, the password's MD5 and
 * device identity, calls MainRepository.login, stores the user type and school id, then signs in
 * to the IM service. IM success saves the account and token, applies notification settings and
 * fetches the avatar before setting loginSuccess. Every failure path increments loginFailCount.
 */
package com.normelia.module_main.viewModel

import androidx.lifecycle.MutableLiveData

import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.auth.LoginInfo
import com.netease.nimlib.sdk.uinfo.model.UserInfo
import com.normelia.module.common.base.BaseApplication
import com.normelia.module.common.base.BaseViewModel
import com.normelia.module.common.param.ParamToken
import com.normelia.module.common.utils.DeviceUtils
import com.normelia.module.common.utils.getStringMD5
import com.normelia.module.common.utils.saveSchoolId
import com.normelia.module.common.utils.saveUserAccount
import com.normelia.module.common.utils.saveUserToken
import com.normelia.module.common.utils.saveUserType
import com.normelia.module_im.Cache
import com.normelia.module_im.config.preference.UserPreferences
import com.normelia.module_im.uikit.api.NimUIKit
import com.normelia.module_im.uikit.api.model.SimpleCallback
import com.normelia.module_main.repository.MainRepository

class LoginViewModel : BaseViewModel() {
    var isLogin = MutableLiveData<Boolean>()
    var isShowPassword = MutableLiveData<Boolean>()
    var loginSuccess = MutableLiveData<Boolean>()
    /**
     * Counts failures from the repository step, IM onFailed and IM onException; a null value
     * counts as 0, so the first failure sets 1.
     */
    var loginFailCount = MutableLiveData<Int>()
    var userAvatar = MutableLiveData<String>()

    fun login(phoneNumber: String, password: String) {
        isLogin.value = true
        // The first lambda given to launch only bumps loginFailCount; the second does the sign-in
        // work.
        launch({
            loginFailCount.value = (loginFailCount.value ?: 0) + 1
        }) {
            //登录
            val token = ParamToken(
                phoneNumber,
                password.getStringMD5(),
                DeviceUtils.getUniqueId(BaseApplication.sInstance),
                DeviceUtils.getDeviceName()
            )
            // The plain password is passed alongside the token holding its MD5. The IM token sent
            // next is the phone number, or loginName when the phone number is blank, e.g. "" falls
            // back to loginName.
            val user = MainRepository.login(token, password)
            saveUserType(user.userType)//保存当前登录用户的身份
            saveSchoolId(user.schoolId)
            //IM登录
            imLogin(user.userGuid, if (user.phoneNumber.isBlank()) user.loginName else user.phoneNumber)
            // Set once imLogin has been called, not when its callbacks finish; their outcome
            // arrives through loginSuccess or loginFailCount.
            isLogin.setValue(false)
        }
    }


    /**
     * 云信登录
     */
    private fun imLogin(account: String, token: String) {
        NimUIKit.login(LoginInfo(account, token), object : RequestCallback<LoginInfo> {
            override fun onSuccess(param: LoginInfo?) {
                Cache.setAccount(account)
                saveLoginInfo(account, token)

                // 初始化消息提醒配置
                initNotificationConfig()
                NimUIKit.getUserInfoProvider().getUserInfoAsync(account, object : SimpleCallback<UserInfo> {
                    override fun onResult(success: Boolean, result: UserInfo?, code: Int) {
                        if (success) {
                            // A null result or a null or empty avatar both publish "", so
                            // observers always receive a string.
                            if (result?.avatar.isNullOrEmpty()) {
                                userAvatar.value = ""
                            } else {
                                userAvatar.value = result?.avatar
                            }
                            loginSuccess.value = true
                        } else {
                            // A failed profile lookup still sets loginSuccess because the IM
                            // sign-in already succeeded; only the message reports it.
                            message.value = "获取用户信息失败"
                            loginSuccess.value = true
                        }
                    }
                })
            }

            override fun onFailed(code: Int) {
                // Codes 302 and 404 get the wrong-account-or-password text; any other code is
                // appended, e.g. 500 gives 登录失败：500.
                if (code == 302 || code == 404) {
                    message.value = "帐号或密码错误"
                } else {
                    message.value = "登录失败：" + code
                }
                loginFailCount.value = (loginFailCount.value ?: 0) + 1
            }

            override fun onException(exception: Throwable?) {
                // Counts as a failure just like onFailed.
                message.value = "无效输入"
                loginFailCount.value = (loginFailCount.value ?: 0) + 1
            }
        })
    }

    /**
     * 保存登录信息
     */
    private fun saveLoginInfo(account: String, token: String) {
        saveUserAccount(account)
        saveUserToken(token)
    }

    /**
     * 初始化消息提醒
     */
    private fun initNotificationConfig() {
        // 初始化消息提醒
        NIMClient.toggleNotification(UserPreferences.getNotificationToggle())

        // 加载状态栏配置
        var statusBarNotificationConfig = UserPreferences.getStatusConfig()
        // With no saved status-bar config, the default from Cache is used and persisted, so later
        // logins read it from UserPreferences.
        if (statusBarNotificationConfig == null) {
            statusBarNotificationConfig = Cache.notificationConfig
            UserPreferences.setStatusConfig(statusBarNotificationConfig)
        }
        // 更新配置
        NIMClient.updateStatusBarNotificationConfig(statusBarNotificationConfig)
    }

    /**
     * 密码可见性变化
     */
    fun passwordVisibleToggle() {
        // A null value counts as hidden, so the first call sets true.
        isShowPassword.value = !(isShowPassword.value ?: false)
    }

}
