/*
 * Chooses at start-up between deleting and creating the gesture password, based on whether
 * "sf_gesturelock" in SPUtils holds a non-empty value, and installs the matching gesture listener.
 * Creating needs two identical draws, tracked by hasInput and tempKey. Deleting needs one draw
 * equal to the stored value and then writes an empty string. Both report RESULT_OK to the caller,
 * and Back reports RESULT_CANCELED. The same key is read by the lock screen.
 */
package com.normelia.module_main.activity

import android.app.Activity
import android.widget.Toast
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.StringUtils
import com.normelia.module.common.base.BaseActivity
import com.normelia.module.common.base.BaseViewModel
import com.normelia.module_main.R
import kotlinx.android.synthetic.main.main_activity_gesture_lock_setting.*

class GestureLockSettingActivity : BaseActivity<BaseViewModel>() {

    /**
     * 是否已输入第一次手势
     */
    private var hasInput: Boolean = false

    /**
     * 第一次输入的手势密码
     */
    private var tempKey: String? = null

    override fun getViewModelClass(): Class<BaseViewModel> = BaseViewModel::class.java


    override fun initLayout(): Int = R.layout.main_activity_gesture_lock_setting


    override fun initData() {
        // The mode is fixed once here; the listener set up decides how every later gesture is
        // handled.
        if (isGesOpen()) {
            deleteGesLock()
            mTvTitle.text = "删除手势密码"
            mTvTip.text = "请输入手势密码"
        } else {
            setGesLock()
        }
    }

    /**
     *
     * 密码设置
     */
    private fun setGesLock() {
        // Draws alternate between the first and second step. For example, "0124" then "0125"
        // fails: hasInput goes back to false, so the next draw starts a new pair instead of being
        // compared with "0124".
        mGlvSet.setOnGestureFinishListener { finished, gesture ->
            if (!hasInput) {
                tempKey = gesture
                hasInput = true
                mGlvSet.setUpDiyColor(true)
                mTvTip.text = "已设置一次，请重新设置第二次密码"
            } else {
                if (tempKey == gesture) {
                    mGlvSet.setUpDiyColor(true)
                    setGesturePWD(gesture)
                    setResult(Activity.RESULT_OK)
                    finish()
                } else {
                    mGlvSet.setUpDiyColor(false)
                    mTvTip.text = "两次密码不一致"
                    // The next draw overwrites tempKey anyway, because hasInput is reset below.
                    tempKey = ""
                }
                hasInput = false
            }
        }
    }

    /**
     * 获取手势密码
     */
    private fun getGesturePWD(): String {
        return SPUtils.getInstance().getString("sf_gesturelock")
    }

    /**
     *
     * 手势密码删除
     */
    private fun deleteGesLock() {
        mGlvSet.setOnGestureFinishListener { success, gesture ->
            if (gesture == getGesturePWD()) {
                mGlvSet.setUpDiyColor(true)
                // Storing an empty string makes isGesOpen return false, so the next visit offers
                // creation again.
                setGesturePWD("")
                setResult(Activity.RESULT_OK)
                finish()
            } else {
                mGlvSet.setUpDiyColor(false)
                Toast.makeText(this@GestureLockSettingActivity, "密码错误，请重试", Toast.LENGTH_SHORT).show()
            }
        }
    }


    /**
     检查是否是已经开启了手势锁
     */
    private fun isGesOpen(): Boolean {
        // StringUtils.isEmpty treats both null and "" as empty, so either counts as no gesture
        // lock set.
        return !StringUtils.isEmpty(SPUtils.getInstance().getString("sf_gesturelock"))
    }

    /**
     * 保存手势密码
     */
    private fun setGesturePWD(pwd: String) {
        SPUtils.getInstance().put("sf_gesturelock", pwd)
    }

    override fun onBackPressed() {
        // The result must be set before finish so the caller receives the cancel.
        setResult(Activity.RESULT_CANCELED)
        finish()
        super.onBackPressed()
    }
}
