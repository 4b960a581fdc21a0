/*
 * Decides where the app goes at launch from the stored account and token. If either is missing it
 * opens the login screen at once; otherwise it waits one second and opens the main screen, or the
 * main screen with a lock screen on top when a fingerprint or gesture lock is stored. While the
 * splash exists it observes the IM online status and logs out when the SDK reports it will not
 * auto-login. The observer is registered in initData and removed in onDestroy.
 */
package com.normelia.module_main.activity

import android.content.Intent
import android.os.Bundle

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.StringUtils
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.StatusCode
import com.netease.nimlib.sdk.auth.AuthServiceObserver
import com.normelia.module.common.activity.isNightMode
import com.normelia.module.common.base.BaseActivity
import com.normelia.module.common.base.BaseViewModel
import com.normelia.module.common.base.lifecycled.ILifecycleFilterView
import com.normelia.module.common.utils.getUserAccount
import com.normelia.module.common.utils.getUserToken
import com.normelia.module_im.util.logout
import com.normelia.module_main.R

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SplashActivity : BaseActivity<BaseViewModel>(), ILifecycleFilterView {
    override fun getViewModelClass(): Class<BaseViewModel> = BaseViewModel::class.java

    override fun initLayout(): Int = R.layout.main_activity_splash

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        fullScreen(!isNightMode())
    }

    override fun initData() {
        registerObserver(true)
        if (imAutoLogin()) {
            delayNavigation(true)
        } else {
            ActivityUtils.startActivity(LoginActivity::class.java)
            finish()
        }
    }

    private fun delayNavigation(networkAvailable: Boolean) {
        // The credentials are read again after the delay; if they became blank meanwhile, nothing
        // navigates and the splash stays open.
        scope.launch {
            // 延迟1秒进行跳转
            delay(1000)
            if (imAutoLogin()) {
                if (hasLock()) openLockActivity()
                else ActivityUtils.startActivity(MainActivity::class.java)
                finish()
            }
        }
    }

    private fun imAutoLogin(): Boolean {
        val account = getUserAccount()
        val token = getUserToken()
        // Both values must be non-blank; null, empty or whitespace-only either one gives false.
        if (account.isNullOrBlank() || token.isNullOrBlank()) {
            return false
        }
        return true
    }

    private fun registerObserver(register: Boolean) {
        NIMClient.getService(AuthServiceObserver::class.java)
            .observeOnlineStatus(userStatusObserver, register)
    }

    /**
     * Held in a field so that the same instance is passed when registering and unregistering.
     */
    private val userStatusObserver: Observer<StatusCode> = Observer<StatusCode> { status ->
        if (status.wontAutoLogin()) {
            logout(true)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        registerObserver(false)
    }

    private fun hasLock(): Boolean {
        // The lock is on when the fingerprint flag is true (false when the key is absent) or a
        // gesture-lock string is stored.
        return SPUtils.getInstance().getBoolean("sf_fingerprint")
                || !StringUtils.isEmpty(SPUtils.getInstance().getString("sf_gesturelock"))
    }

    private fun openLockActivity() {
        val main = Intent(this, MainActivity::class.java)
        if (SPUtils.getInstance().getBoolean("sf_fingerprint")) {
            val intent = Intent(this, FingerLockActivity::class.java)
            // The lock screen is started above MainActivity, so MainActivity is beneath it once
            // the lock screen closes; fingerprint is checked first and wins when both locks are
            // set.
            ActivityUtils.startActivities(arrayOf(main, intent))
        } else if (!StringUtils.isEmpty(SPUtils.getInstance().getString("sf_gesturelock"))) {
            val intent = Intent(this, GestureLockActivity::class.java)
            ActivityUtils.startActivities(arrayOf(main, intent))
        }
        // Replaces the default window animation with the shared fade-in and fade-out.
        overridePendingTransition(
            com.normelia.module.common.R.anim.anim_main_alpha_enter_400,
            com.normelia.module.common.R.anim.anim_main_alpha_exit_400
        )
        finish()
    }
}
