/*
 * Replaces the stored gesture password in two stages on one GestureLockView. First, the drawn
 * pattern must equal the value saved under the preference key. Then the new pattern is drawn twice
 * and saved only when both draws agree. Each stage installs its own finish listener and its own
 * title and tip texts, so the listener in place decides which stage a gesture belongs to. hasInput
 * and tempKey carry the first draw of the new pattern between callbacks.
 */
package com.normelia.module_main.activity

import android.widget.TextView
import android.widget.Toast

import com.blankj.utilcode.util.SPUtils
import com.normelia.module.common.base.BaseActivity
import com.normelia.module.common.base.BaseViewModel
import com.normelia.module.common.widget.gesturelock.widget.GestureLockView
import com.normelia.module_main.R

class GestureChangeActivity : BaseActivity<BaseViewModel>() {

    override fun getViewModelClass() = BaseViewModel::class.java

    override fun initLayout(): Int = R.layout.main_activity_gesture_change

    override fun initData() {
        verifyOldGesture()
    }

    /**
     * 1。验证旧的手势密码是否正确
     * 2.设置新的手势密码
     * 3.保存新密码并关闭当前页面
     */
    private fun verifyOldGesture() {

        findViewById<TextView>(R.id.mTvTitle).text = "验证手势密码"
        findViewById<TextView>(R.id.mTvTip).text = "请输入旧的手势密码"
        findViewById<GestureLockView>(R.id.mGlvSet).setOnGestureFinishListener(object :
            GestureLockView.OnGestureFinishListener {
            override fun OnGestureFinish(success: Boolean, pwd: String?) {

                // The view's success flag is ignored; only string equality with the saved value
                // counts. A wrong pattern keeps this listener in place, so the user can retry
                // without limit.
                if (pwd == gesturePWD) {
                    findViewById<GestureLockView>(R.id.mGlvSet).setUpDiyColor(true)
                    setGesLock()
                } else {
                    findViewById<GestureLockView>(R.id.mGlvSet).setUpDiyColor(false)
                    Toast.makeText(this@GestureChangeActivity, "密码错误，请重试", Toast.LENGTH_SHORT)
                        .show()
                }
            }
        })
    }

    private fun setGesLock() {
        findViewById<TextView>(R.id.mTvTitle).text = "请设置新密码"
        findViewById<TextView>(R.id.mTvTip).text = "请输入新的手势密码"
        findViewById<GestureLockView>(R.id.mGlvSet).setOnGestureFinishListener(object :
            GestureLockView.OnGestureFinishListener {
            override fun OnGestureFinish(success: Boolean, pwd: String?) {
                // For example, the first draw is stored in tempKey and hasInput becomes true. A
                // matching second draw saves the pattern and closes the screen. A differing one
                // clears tempKey. hasInput returns to false in both cases, so after a mismatch the
                // next draw counts as a first draw again.
                if (!hasInput) {
                    tempKey = pwd!!
                    hasInput = true
                    findViewById<GestureLockView>(R.id.mGlvSet).setUpDiyColor(true)
                    findViewById<TextView>(R.id.mTvTip).text = "请再次输入新的手势密码"
                } else {
                    if (tempKey == pwd) {
                        findViewById<GestureLockView>(R.id.mGlvSet).setUpDiyColor(true)
                        setGesturePWD(pwd)
                        finish()
                    } else {
                        findViewById<GestureLockView>(R.id.mGlvSet).setUpDiyColor(false)
                        findViewById<TextView>(R.id.mTvTip).text = "两次密码不一致"
                        tempKey = ""
                    }
                    hasInput = false
                }
            }
        })
    }

    /**
     * Read from the shared preferences on every access, so the check uses whatever value is saved
     * at that moment.
     */
    private val gesturePWD: String
        get() = SPUtils.getInstance().getString("sf_gesturelock")

    private fun setGesturePWD(pwd: String) {
        // Written under the same key the getter reads, so the next verification compares against
        // the new pattern.
        SPUtils.getInstance().put("sf_gesturelock", pwd)
    }

    private var hasInput: Boolean = false


    var tempKey = ""
}
