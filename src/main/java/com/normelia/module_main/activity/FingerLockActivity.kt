/*
 * Keeps the app behind a lock screen that closes after a matching fingerprint or a password the
 * view model accepts. Each resume schedules a fingerprint attempt, which shows a prompt dialog and
 * starts identification. A match, or verifySuccess emitting true, leads to success(), which clears
 * the application's lockLive flag, makes sure MainActivity is on the stack and finishes. The
 * dialog and the identifier are created lazily and linked: dismissing the dialog cancels
 * identification. Back never closes this screen; it only sends the task to the background.
 */
package com.normelia.module_main.activity

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.alibaba.android.arouter.facade.annotation.Route
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.normelia.module.common.activity.showInputDialog
import com.normelia.module.common.base.BaseActivity
import com.normelia.module.common.base.BaseApplication
import com.normelia.module.common.base.BaseViewModel
import com.normelia.module.common.base.lifecycled.ILifecycleFilterView
import com.normelia.module.common.utils.FingerprintUtil
import com.normelia.module.common.widget.dialog.FingerprintDialog
import com.normelia.module_im.Cache
import com.normelia.module_im.uikit.common.ui.imageview.HeadImageView
import com.normelia.module_main.R
import com.wei.android.lib.fingerprintidentify.FingerprintIdentify
import com.wei.android.lib.fingerprintidentify.base.BaseFingerprint

@Route(path = "/main/Finger")
class FingerLockActivity : BaseActivity<BaseViewModel>(), ILifecycleFilterView {

    override fun getViewModelClass() = BaseViewModel::class.java

    /**
     * Any dismissal of the dialog cancels the running identification, whether the user closes it
     * or one of the device-locked paths below does.
     */
    private val fingerprintDialog by lazy {
        FingerprintDialog(this).apply {
            setOnDismissListener {
                mFingerPrintIdentify.cancelIdentify()
            }
        }
    }

    /**
     * Built on first use, with Android L support set before init(). The same instance serves every
     * attempt and is cancelled again in onDestroy.
     */
    private val mFingerPrintIdentify: FingerprintIdentify by lazy {
        FingerprintIdentify(this).apply {
            setSupportAndroidL(true)
            init()
        }
    }

    // Set once the user has been sent to enrol a finger: coming back without one does not send
    // them again, so the password login stays reachable.
    private var enrolAsked = false

    override fun initLayout(): Int {
        return R.layout.main_activity_finger_lock
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        findViewById<ImageView>(R.id.ivFingerprint).setOnClickListener(this)
        findViewById<TextView>(R.id.tvFingerprintTip).setOnClickListener(this)
        findViewById<TextView>(R.id.tvLogin).setOnClickListener(this)
        // This is where the password path ends. True unlocks the same way a fingerprint match
        // does, after closing the keyboard; false leaves the lock screen up with an error toast.
        viewModel.verifySuccess.observe(this) {
            if (it) {
                hideSoftInput(findViewById<TextView>(R.id.tvLogin).windowToken)
                success()
            } else {
                ToastUtils.showShort("密码错误")
            }
        }
    }

    override fun initData() {
        findViewById<HeadImageView>(R.id.ivAvatar).loadBuddyAvatar(Cache.getAccount())
    }

    override fun onResume() {
        super.onResume()
        // Runs 10 ms later through the base class's handler. After a trip to enrolment,
        // recognition restarts only if a finger now exists. For example, if the user returns with
        // no finger enrolled, enrolAsked is true and isRegisteredFingerprint is false, so nothing
        // starts and the password login stays usable.
        handler.postDelayed({
            if (!enrolAsked || mFingerPrintIdentify.isRegisteredFingerprint) startFingerprintRecognition()
        }, 10)
    }

    override fun onWidgetClick(v: View?) {
        super.onWidgetClick(v)
        when (v?.id) {
            R.id.ivFingerprint, R.id.tvFingerprintTip -> {
                startFingerprintRecognition()
            }
            R.id.tvLogin -> {
                passwordLogin()
            }
        }
    }

    private fun passwordLogin() {
        showInputDialog(this, "密码登录", "请输入密码") {
            viewModel.verifyPassword(it)
        }
    }

    private fun startFingerprintRecognition() {
        if (mFingerPrintIdentify.isHardwareEnable) {
            if (mFingerPrintIdentify.isRegisteredFingerprint) {
                showFingerDialog()
                // 5 is the number of tries passed to the identifier. onNotMatch writes its message
                // into the dialog while the dialog is visible, and falls back to a toast once the
                // dialog has been closed.
                mFingerPrintIdentify.startIdentify(5, object : BaseFingerprint.IdentifyListener {
                    override fun onSucceed() {
                        success()
                    }

                    override fun onNotMatch(availableTimes: Int) {
                        if (fingerprintDialog.isShowing) fingerprintDialog.setText("指纹识别失败，请重试！")
                        else Toast.makeText(this@FingerLockActivity, "指纹识别失败，请重试！", Toast.LENGTH_SHORT)
                            .show()
                    }

                    // Only the device-locked case closes the dialog; any other failure shows a
                    // toast and leaves the dialog up.
                    override fun onFailed(isDeviceLocked: Boolean) {
                        if (isDeviceLocked) {
                            Toast.makeText(this@FingerLockActivity, "指纹已锁定", Toast.LENGTH_SHORT)
                                .show()
                            fingerprintDialog.dismiss()
                        } else {
                            Toast.makeText(this@FingerLockActivity, "指纹识别失败，请重试！", Toast.LENGTH_SHORT)
                                .show()
                        }

                    }

                    override fun onStartFailedByDeviceLocked() {
                        Toast.makeText(this@FingerLockActivity, "指纹已锁定", Toast.LENGTH_SHORT).show()
                        fingerprintDialog.dismiss()
                    }
                })
            } else {
                Toast.makeText(this, "您还没有录制指纹，请录入！", Toast.LENGTH_SHORT).show()
                // Set before leaving for settings, so the onResume that runs on return does not
                // send the user to settings again.
                enrolAsked = true
                FingerprintUtil.openFingerPrintSettingPage(this)
            }
        } else {
            Toast.makeText(this, "此设备不支持指纹解锁", Toast.LENGTH_SHORT).show()
        }
    }

    private fun success() {
        // The lock flag is cleared before finishing. MainActivity is started only when it is
        // absent, so an instance already underneath is shown rather than duplicated.
        BaseApplication.sInstance.lockLive = false
        if (!ActivityUtils.isActivityExistsInStack(MainActivity::class.java)) {
            ActivityUtils.startActivity(MainActivity::class.java)
        }
        finish()
    }

    private fun showFingerDialog() {
        fingerprintDialog.setText("长按指纹解锁键开启指纹解锁")
        fingerprintDialog.show()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // moveTaskToBack runs only while the dialog is not showing. The method returns true for
        // every back key code, so back is always consumed here.
        if (KeyEvent.KEYCODE_BACK == keyCode && event.action == KeyEvent.ACTION_DOWN && !fingerprintDialog.isShowing) {
            moveTaskToBack(true)
        }
        return KeyEvent.KEYCODE_BACK == keyCode || super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        // Dismissing before super.onDestroy() also fires the dialog's listener, which cancels
        // identification; the call after super cancels as well.
        if (fingerprintDialog.isShowing) {
            fingerprintDialog.dismiss()
        }
        super.onDestroy()
        mFingerPrintIdentify.cancelIdentify()
    }
}
