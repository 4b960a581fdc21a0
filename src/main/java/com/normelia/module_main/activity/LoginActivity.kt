/*
 * Runs the login screen. It shows a notice when opened with the kickOut extra, fills the user name
 * from the view model's stored user, and passes the typed credentials to LoginViewModel.login.
 * Results come back only through LiveData the activity observes: isLogin starts the button
 * animation, loginFailCount resets the button, and loginSuccess opens SettingHeaderActivity or
 * MainActivity and then finishes. Password visibility also lives in the view model, so the eye
 * icon only toggles it and an observer updates the field.
 */
package com.normelia.module_main.activity

import android.os.Bundle
import android.text.InputType
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.alibaba.android.arouter.facade.annotation.Route
import com.blankj.utilcode.util.ActivityUtils
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.auth.AuthService
import com.normelia.module.common.activity.isNightMode
import com.normelia.module.common.activity.showTipDialog
import com.normelia.module.common.base.BaseActivity
import com.normelia.module.common.base.BaseApplication
import com.normelia.module.common.base.lifecycled.ILifecycleFilterView
import com.normelia.module_main.R
import com.normelia.module_main.viewModel.LoginViewModel
import kotlinx.android.synthetic.main.main_activity_login.*

@Route(path = "/main/Login")
class LoginActivity : BaseActivity<LoginViewModel>(), ILifecycleFilterView {

    override fun getViewModelClass() = LoginViewModel::class.java

    private fun onParseIntent() {
        intent.apply {
            if (getBooleanExtra("kickOut", false)) {
                val service = NIMClient.getService(AuthService::class.java)
                //哪个端被踢了（1 为 Android，2 为 iOS）
                val clientType = service.kickedClientType
                // 1 maps to Android and 2 to iOS. Any other value shows the message without a
                // device name. Because apply is inline, that return leaves onParseIntent, so only
                // one dialog ever appears.
                val clientName = when (clientType) {
                    1 -> "Android"
                    2 -> "iOS"
                    else -> {
                        showTipDialog(this@LoginActivity, "您的帐号在其他设备登录，如果这不是您的操作，请及时修改您的登录密码。") {}
                        return
                    }
                }
                showTipDialog(this@LoginActivity, "您的帐号在其他设备（$clientName）登录，如果这不是您的操作，请及时修改您的登录密码。") {}
            }
        }
    }

    override fun initLayout(): Int {
        return R.layout.main_activity_login
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        fullScreen(!isNightMode(this))
        ivEye.setOnClickListener(this)
        loginBtn.setButtonText("登录")
        loginBtn.setTextColor(ContextCompat.getColor(this, R.color.theme))
        loginBtn.setBgColor(ContextCompat.getColor(this, R.color.theme))

        // selectionEnd is read before inputType is replaced and set back afterwards, so the caret
        // stays where the user left it.
        viewModel.isShowPassword.observe(this, Observer {
            val selectionEnd = etPassword.selectionEnd
            if (it) {
                ivEye.setImageResource(R.drawable.main_app_icon_eye_open)
                etPassword.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            } else {
                ivEye.setImageResource(R.drawable.main_app_icon_eye_close)
                etPassword.inputType =
                    InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
            }
            etPassword.setSelection(selectionEnd)
        })


        // Returning true consumes the IME action; returning false lets the keyboard's default Next
        // handling run. For example, user name "abc" with an empty password requests focus on the
        // password field and returns false.
        etUserName.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                //如果第一个框为空那么设置焦点到第一个框上；两个框都不为空那么触发登录；否则设置焦点到第二个框上
                if (etUserName.text.isNullOrBlank()) {
                    etUserName.requestFocus()
                    true
                } else if (!etUserName.text.isNullOrBlank() && !etPassword.text.isNullOrBlank()) {
                    login()
                    true
                } else {
                    etPassword.requestFocus()
                    false
                }

            } else {
                false
            }
        }

        // With an empty password and a filled user name, focus stays on the password and the
        // action is consumed. If the user name is empty, focus moves to the user name and the
        // action is not consumed. Only when both are filled does Next log in.
        etPassword.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                //如果第二个框为空而第一个框不为空那么设置焦点到第二个框上；都不为空那么触发登录；否则设置焦点到第一个框上
                if (etPassword.text.isNullOrBlank() && !etUserName.text.isNullOrBlank()) {
                    etPassword.requestFocus()
                    true
                } else if (etPassword.text.isNullOrBlank() || etUserName.text.isNullOrBlank()) {
                    etUserName.requestFocus()
                    false
                } else {//都不为空

                    //此处为触发登录按钮点击事件
                    login()
                    true
                }
            } else {
                false
            }
        }
    }

    // Handles the login button and the eye icon, which both register this activity as their click
    // listener. Any other view id is ignored.
    override fun onWidgetClick(v: View?) {
        when (v?.id) {
            R.id.loginBtn -> login()
            R.id.ivEye -> viewModel.passwordVisibleToggle()
        }
    }

    override fun initData() {
        onParseIntent()
        BaseApplication.sInstance.lockLive = false

        viewModel.loadSysUser()

        loginBtn.setOnClickListener(this)

        // Only true starts the animation; false is ignored here.
        viewModel.isLogin.observe(this, Observer {
            if (it) {
                loginBtn.startAnim()
            }
        })

        // Every emission resets the button through onLoadFailed, whatever the count's value.
        viewModel.loginFailCount.observe(this, Observer {
            loginBtn.onLoadFailed(this)
        })

        // The scale-up transition grows from the button's centre at zero size. For a 300×120
        // button it starts at (150, 60).
        viewModel.loginSuccess.observe(this, Observer {
            if (it) {
                // a first login (no avatar yet) sets up the avatar and nickname before the main screen
                if (viewModel.userAvatar.value == "") SettingHeaderActivity.start(this)
                else ActivityUtils.startActivity(
                    MainActivity::class.java,
                    ActivityOptionsCompat.makeScaleUpAnimation(
                        loginBtn,
                        loginBtn.width / 2,
                        loginBtn.height / 2,
                        0,
                        0)
                        .toBundle())
                // Runs after either screen is started, so pressing Back does not return to the
                // login form.
                finish()
            }
        })

        viewModel.sysUser.observe(this, Observer {
            // A null user clears both fields instead of leaving stale text; the password is kept
            // only as a hash, so it is typed again.
            etUserName.setText(it?.loginName ?: "")
            etPassword.setText("")
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // stopAnim is called in both onStop and onDestroy, so the animation stops as soon as the
        // screen is hidden, not only when it is destroyed.
        loginBtn.stopAnim()
    }

    override fun onStop() {
        super.onStop()
        loginBtn.stopAnim()
    }

    fun login() {
        // Hides the keyboard, then trims both fields. For example, " bob " is sent as "bob", and
        // spaces at either end of the password are dropped too.
        hideSoftInput(etUserName.windowToken)
        viewModel.login(etUserName.text.toString().trim(),
            etPassword.text.toString().trim())
    }

    // Left empty, so no separate progress view appears; loginBtn's animation shows the loading
    // state.
    override fun hideProgress() {
    }

    override fun showProgress() {
    }
}
