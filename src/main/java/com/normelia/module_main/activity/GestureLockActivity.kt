/*
 * Shows a lock screen that is passed either by drawing the gesture stored under "sf_gesturelock"
 * in SPUtils, or by typing a password into an input dialog. The dialog hands the text to the view
 * model, whose verifySuccess LiveData reports the outcome back to the observer set up in initView.
 * Both routes end in success(), which clears lockLive on the application instance, opens
 * MainActivity only if it is not already in the stack, and closes this screen.
 */
package com.normelia.module_main.activity

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.lifecycle.Observer
import com.alibaba.android.arouter.facade.annotation.Route
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.normelia.module.common.activity.showInputDialog
import com.normelia.module.common.base.BaseActivity
import com.normelia.module.common.base.BaseApplication
import com.normelia.module.common.base.BaseViewModel
import com.normelia.module.common.base.lifecycled.ILifecycleFilterView
import com.normelia.module_im.Cache
import com.normelia.module_main.R
import kotlinx.android.synthetic.main.main_activity_gesture_lock.*

@Route(path = "/main/Gesture")
class GestureLockActivity : BaseActivity<BaseViewModel>(), ILifecycleFilterView {


    override fun getViewModelClass(): Class<BaseViewModel> = BaseViewModel::class.java

    override fun initLayout(): Int = R.layout.main_activity_gesture_lock

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        tvLogin.setOnClickListener(this)
        // Runs for each value posted: true hides the keyboard left open by the password dialog and
        // leaves the lock screen, and false only shows a toast so the user can retry.
        viewModel.verifySuccess.observe(this, Observer {
            if (it) {
                hideSoftInput(tvLogin.windowToken)
                success()
            } else {
                ToastUtils.showShort("密码错误")
            }
        })
    }

    override fun initData() {
        ivAvatar.loadBuddyAvatar(Cache.getAccount())
        checkGesLock()
    }

    /**
     *
     * 检查并锁定手势密码——比对是否正确
     */
    private fun checkGesLock() {
        // Each finished gesture is compared as a whole string with the stored one, read fresh on
        // every attempt; the finished flag is ignored.
        mGlvSet.setOnGestureFinishListener { finished, gesture ->
            if (gesture == getGesturePWD()) {
                mGlvSet.setUpDiyColor(true)
                success()
            } else {
                mGlvSet.setUpDiyColor(false)
                Toast.makeText(this@GestureLockActivity, "密码错误，请重试", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     *
     * 获取手势密码
     */
    private fun getGesturePWD(): String {
        return SPUtils.getInstance().getString("sf_gesturelock")
    }

    // The missing super call is what makes Back do nothing here.
    override fun onBackPressed() {
        // 锁屏界面不允许返回
    }

    override fun onWidgetClick(v: View?) {
        super.onWidgetClick(v)
        when (v?.id) {
            R.id.tvLogin -> passwordLogin()
        }
    }

    private fun success() {
        BaseApplication.sInstance.lockLive = false
        // Skipping the start when MainActivity is already in the stack keeps a second copy from
        // being created when the lock covered a running session.
        if (!ActivityUtils.isActivityExistsInStack(MainActivity::class.java)) {
            ActivityUtils.startActivity(MainActivity::class.java)
        }
        finish()
    }

    private fun passwordLogin() {
        // The result comes back later through the verifySuccess observer, not from this call.
        showInputDialog("密码登录", "请输入密码") { viewModel.verifyPassword(it) }
    }
}
