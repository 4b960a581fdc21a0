package com.normelia.module_im.main.activity

import android.app.Activity
import android.app.TimePickerDialog
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.netease.nimlib.sdk.StatusBarNotificationConfig
import com.normelia.module.common.base.BaseActivity
import com.normelia.module.common.base.BaseViewModel
import com.normelia.module_im.R
import kotlinx.android.synthetic.main.im_activity_no_disturb.*

/**
 * Sets the no-disturb period. Takes EXTRA_CONFIG (the status-bar config) and answers
 * EXTRA_ISCHECKED, EXTRA_START_TIME and EXTRA_END_TIME ("HH:mm") with RESULT_OK.
 */
class NoDisturbActivity : BaseActivity<BaseViewModel>() {

    override fun getViewModelClass(): Class<BaseViewModel> = BaseViewModel::class.java

    override fun initLayout(): Int = R.layout.im_activity_no_disturb

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        setTitle("免打扰")
        tvStartTime.setOnClickListener { pickTime(tvStartTime) }
        tvEndTime.setOnClickListener { pickTime(tvEndTime) }
        tvSave.setOnClickListener {
            setResult(Activity.RESULT_OK, Intent()
                    .putExtra("EXTRA_ISCHECKED", switchNoDisturb.isChecked)
                    .putExtra("EXTRA_START_TIME", tvStartTime.text.toString())
                    .putExtra("EXTRA_END_TIME", tvEndTime.text.toString()))
            finish()
        }
    }

    override fun initData() {
        val config = intent.getSerializableExtra("EXTRA_CONFIG") as? StatusBarNotificationConfig
        switchNoDisturb.isChecked = config?.downTimeToggle ?: false
        tvStartTime.text = config?.downTimeBegin ?: "22:00"
        tvEndTime.text = config?.downTimeEnd ?: "08:00"
    }

    private fun pickTime(view: TextView) {
        val (hour, minute) = view.text.split(':').map { it.toInt() }
        TimePickerDialog(this, { _, h, m -> view.text = String.format("%02d:%02d", h, m) }, hour, minute, true).show()
    }
}
