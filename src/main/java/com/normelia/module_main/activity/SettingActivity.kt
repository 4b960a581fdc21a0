/*
 * Settings screen where the user turns fingerprint unlock and gesture unlock on or off, sets a
 * search flag on the user record through SettingViewModel, opens the gesture and password screens,
 * and logs out. Unlock state lives in SPUtils: "sf_fingerprint" is a boolean, and "sf_gesturelock"
 * counts as on when non-empty; turning fingerprint on clears the gesture password. Switch taps
 * reach onCheckedChanged, which reacts only to real presses. For fingerprint, a dialog is shown
 * and identification started, and the IdentifyListener callbacks finish the change, with
 * isCloseFinger choosing between closing and opening. Gesture changes go through
 * GestureLockSettingActivity, and onActivityResult re-reads the stored state.
 */
package com.normelia.module_main.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.Toast

import androidx.lifecycle.Observer

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.StringUtils
import com.normelia.module.common.activity.showTextDialog
import com.normelia.module.common.base.BaseActivity
import com.normelia.module.common.utils.FingerprintUtil
import com.normelia.module.common.widget.AlertDialog
import com.normelia.module_main.R
import com.normelia.module_main.params.ParamsUpdateUserInfo
import com.normelia.module_main.viewModel.SettingViewModel
import com.wei.android.lib.fingerprintidentify.FingerprintIdentify
import com.wei.android.lib.fingerprintidentify.base.BaseFingerprint
import kotlinx.android.synthetic.main.main_activity_setting.*

class SettingActivity : BaseActivity<SettingViewModel>(),
    CompoundButton.OnCheckedChangeListener, BaseFingerprint.IdentifyListener {
    companion object {
        /**
         * Request code for the gesture setup screen, matched again in onActivityResult.
         */
        const val GESTURE_PASSWORD: Int = 0x123
        fun start(context: Context) {
            context.startActivity(Intent(context, SettingActivity::class.java))
        }
    }

    // Set in toggleFingerprint before each identification starts and read by onSucceed to choose
    // the close path or the open path.
    private var isCloseFinger: Boolean = false
    // initView reads isHardwareEnable, so this instance is built while the screen is being set up.
    private val mFingerPrintIdentify: FingerprintIdentify by lazy { // 初始化指纹识别
        FingerprintIdentify(this).apply {
            setSupportAndroidL(true)
            init()
        }
    }

    // When closing, a match stores fingerprint as off. Otherwise the stored value is flipped; for
    // example, stored false plus a match becomes true.
    override fun onSucceed() {
        // 验证指纹成功
        if (::dialogCloseFinger.isInitialized) {
            dialogCloseFinger.dismiss()
        }
        if (isCloseFinger) {
            setFingerOpen(false)
            return
        }
        if (::dialogFinger.isInitialized) {
            dialogFinger.dismiss()
        }
        // With stored false this stores true, and setFingerOpen then also clears any gesture
        // password.
        setFingerOpen(!isFingerOpen())
    }

    // Only a locked device ends the flow here; other failures leave the dialog open.
    override fun onFailed(isDeviceLocked: Boolean) {
        if (isDeviceLocked) {  // 设备已被锁定
            // The tap already moved the switch, so flipping it restores the previous state;
            // onCheckedChanged ignores this change because it is not a press.
            switchFingerprint.isChecked = !switchFingerprint.isChecked
            Toast.makeText(this, "指纹已锁定", Toast.LENGTH_SHORT).show()
            if (::dialogCloseFinger.isInitialized) {
                dialogCloseFinger.dismiss()
            }
            if (::dialogFinger.isInitialized) {
                dialogFinger.dismiss()
            }
        }
    }

    // Only a toast is shown, and the verification dialog stays open for another try.
    override fun onNotMatch(availableTimes: Int) {
        Toast.makeText(this, "指纹识别失败，请重试！", Toast.LENGTH_SHORT).show()
    }

    // Same cleanup as the locked case in onFailed, but for a lock detected when identification
    // starts.
    override fun onStartFailedByDeviceLocked() {
        // 第一次调用startIdentify失败，因为设备被暂时锁定
        Toast.makeText(this, "指纹已锁定", Toast.LENGTH_SHORT).show()
        switchFingerprint.isChecked = !switchFingerprint.isChecked
        if (::dialogCloseFinger.isInitialized) {
            dialogCloseFinger.dismiss()
        }
        if (::dialogFinger.isInitialized) {
            dialogFinger.dismiss()
        }
    }

    override fun getViewModelClass(): Class<SettingViewModel> =
        SettingViewModel::class.java

    override fun initLayout(): Int = R.layout.main_activity_setting

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // Listeners are attached only further down, so these initial values start no flow.
        switchFingerprint.isChecked = isFingerOpen()
        switchGesture.isChecked = isGesOpen()
        setChangeGestureIsDisplay()
        // Without fingerprint hardware the whole fingerprint row and its spacer are hidden.
        if (mFingerPrintIdentify.isHardwareEnable) {
            // 有指纹硬件的情况下
            fingerPrintInterval.visibility = View.VISIBLE
            clFingerprint.visibility = View.VISIBLE
        } else {
            // 没有指纹硬件的情况下
            fingerPrintInterval.visibility = View.GONE
            clFingerprint.visibility = View.GONE
        }

        switchFingerprint.setOnCheckedChangeListener(this)
        switchGesture.setOnCheckedChangeListener(this)
        btnLogout.setOnClickListener(this)
        clChangeGesture.setOnClickListener(this)
        switchSearch.setOnCheckedChangeListener(this)
        observe()
        clResetPassword.setOnClickListener(this)
    }

    private fun observe() {
        viewModel.apply {
            // The server value 1 means search is on, and any other value means off.
            sysUser.observe(this@SettingActivity, Observer {
                if (it == null) return@Observer
                switchSearch.isChecked = it.search == 1
            })
            updateError.observe(this@SettingActivity, Observer {
                // A failed update undoes the user's tap by flipping the switch back.
                switchSearch.isChecked = !switchSearch.isChecked
            })
        }

    }

    override fun initData() {
        title = "设置"

        // The loaded user feeds the sysUser observer, which sets the search switch.
        viewModel.loadSysUser()
    }

    override fun onWidgetClick(v: View?) {
        super.onWidgetClick(v)
        when (v?.id) {
            R.id.btnLogout -> {
                // Logout runs only after the user confirms the dialog.
                showTextDialog(this, "退出当前账号？") { logout() }
            }
            R.id.clChangeGesture -> {
                ActivityUtils.startActivity(GestureChangeActivity::class.java)
            }
            R.id.clResetPassword -> ChangePasswordActivity.start(this)
        }
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (buttonView == null || !buttonView.isPressed) {
            return
        }
        buttonView.isPressed = false    // the tap is handled: a switch set back by code during it is no tap
        when (buttonView.id) {
            R.id.switchFingerprint -> {
                toggleFingerprint(isChecked)
            }
            R.id.switchGesture -> {
                toggleGesturePWD(isChecked)
            }
            R.id.switchSearch -> {
                // The switch already holds the new value, so turning it on sends 1 and turning it
                // off sends 0.
                val search = if (switchSearch.isChecked) 1 else 0
                viewModel.updateUserInfo(ParamsUpdateUserInfo(search))
            }
        }
    }

    /**
     * 手势密码开关
     */
    private fun toggleGesturePWD(checked: Boolean) {
        // Gesture and fingerprint unlock exclude each other, so fingerprint must be turned off
        // before the gesture screen opens. Both turning the switch on and turning it off lead to
        // that screen.
        if (isFingerOpen()) {
            val dialog = AlertDialog(this)
            dialog.builder()
                .setMsg("继续开启手势解锁\n将关闭指纹解锁")
                .setCancelable(false)
                .setPositiveButton("确定") {
                    setFingerOpen(false)
                    toGestureLockActivity()
                    dialog.dismiss()
                }
                .setNegativeButton("取消") {
                    // Cancel puts the switch back to where it was before the tap.
                    switchGesture.isChecked = !checked
                }.show()
        } else {
            toGestureLockActivity()
        }
    }

    private fun toGestureLockActivity() {
        startActivityForResult(Intent(this, GestureLockSettingActivity::class.java), GESTURE_PASSWORD)
    }

    /**
     * 指纹开关
     */
    private fun toggleFingerprint(isChecked: Boolean) {
        // Turning fingerprint on needs a successful identification first; the switch stays checked
        // while the dialog waits.
        if (isChecked) { // 开启指纹
            isCloseFinger = false
            startFingerprintRecognition()
        } else {
            val dialog = AlertDialog(this)
            dialog.builder()
                .setTitle("确定关闭指纹解锁？")
                .setCancelable(false)
                .setPositiveButton("关闭") {
                    // The flag must be set before identification starts so that onSucceed takes
                    // the close path.
                    isCloseFinger = true
                    // 弹出指纹识别弹窗
                    showCloseFingerDialog()
                    mFingerPrintIdentify.startIdentify(15, this@SettingActivity)
                    dialog.dismiss()
                }
                .setNegativeButton("取消") {
                    // Cancel keeps fingerprint stored as on, so the switch is set back to checked.
                    switchFingerprint.isChecked = true
                }.show()
        }
    }

    // The callbacks check isInitialized because this dialog exists only after a close has been
    // confirmed.
    lateinit var dialogCloseFinger: AlertDialog
    private fun showCloseFingerDialog() {
        dialogCloseFinger = AlertDialog(this)
        dialogCloseFinger.builder()
            .setTitle("指纹验证")
            .setMsg("长按指纹解锁键关闭指纹解锁")
            .setCancelable(false)
            .setNegativeButton("取消") {
                // Resets the switch from the stored value, which is still unchanged at this point.
                switchFingerprint.isChecked = isFingerOpen()
                mFingerPrintIdentify.cancelIdentify()
                dialogCloseFinger.dismiss()
            }.show()
    }

    lateinit var dialogFinger: AlertDialog
    private fun startFingerprintRecognition() {
        // Without hardware nothing happens, and the fingerprint row is already hidden in that
        // case.
        if (mFingerPrintIdentify.isHardwareEnable) {
            if (!mFingerPrintIdentify.isRegisteredFingerprint) {
                // With no enrolled fingerprint, the switch is reset and the user is offered the
                // system fingerprint settings.
                switchFingerprint.isChecked = false
                showTextDialog(this, "您还没有录制指纹，是否录入？") {
                    FingerprintUtil.openFingerPrintSettingPage(this)
                }
            } else {
                showFingerDialog()
                mFingerPrintIdentify.startIdentify(15, this)
            }
        }
    }

    private fun showFingerDialog() {
        dialogFinger = AlertDialog(this)
        val dialogBuilder = dialogFinger.builder()
        dialogBuilder.setTitle("指纹验证")
        // The message warns that the gesture password will be cleared, which setFingerOpen does on
        // success.
        if (isGesOpen()) {
            dialogBuilder.setMsg("长按指纹解锁键开启指纹解锁\n并关闭手势解锁")
        } else {
            dialogBuilder.setMsg("长按指纹解锁键开启指纹解锁")
        }
        dialogBuilder.setCancelable(false)
            .setNegativeButton("取消") {
                // The switch was tapped on, so flipping it here turns it back off.
                switchFingerprint.isChecked = !switchFingerprint.isChecked
                mFingerPrintIdentify.cancelIdentify()
                dialogFinger.dismiss()
            }
            .show()
    }

    /**
     * 手势密码是否开启
     */
    private fun isGesOpen() = !StringUtils.isEmpty(SPUtils.getInstance().getString("sf_gesturelock"))

    /**
     * 指纹识别是否开启
     */
    private fun isFingerOpen() = SPUtils.getInstance().getBoolean("sf_fingerprint")

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both branches do the same work, so whatever the result code, the gesture switch and the
        // change-gesture row are refreshed from the stored value.
        when (resultCode) {
            Activity.RESULT_OK -> {
                when (requestCode) {
                    GESTURE_PASSWORD -> {
                        switchGesture.isChecked = isGesOpen()
                        setChangeGestureIsDisplay()
                    }
                }
            }
            else -> {
                when (requestCode) {
                    GESTURE_PASSWORD -> {
                        switchGesture.isChecked = isGesOpen()
                        setChangeGestureIsDisplay()
                    }
                }
            }
        }
    }

    /**
     * 设置指纹状态
     */
    private fun setFingerOpen(open: Boolean) {
        // Stops any identification still running before the new state is stored.
        mFingerPrintIdentify.cancelIdentify()
        switchFingerprint.isChecked = open
        SPUtils.getInstance().put("sf_fingerprint", open)
        // Writing an empty string turns gesture unlock off, because isGesOpen treats empty as off.
        if (open && isGesOpen()) {
            setGesturePWD("")
            switchGesture.isChecked = isGesOpen()
            setChangeGestureIsDisplay()
        }
    }

    /**
     * 设置修改手势密码是否显示
     */
    private fun setChangeGestureIsDisplay(){
        // The change-gesture row is shown only while a gesture password is stored.
        if(isGesOpen()){
            clChangeGesture.visibility = View.VISIBLE
        }else{
            clChangeGesture.visibility = View.GONE
        }
    }

    /**
     * 设置手势解锁
     */
    private fun setGesturePWD(pwd: String) {
        SPUtils.getInstance().put("sf_gesturelock", pwd)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops identification when the screen is destroyed, so no callback arrives afterwards.
        mFingerPrintIdentify.cancelIdentify()
    }
}
