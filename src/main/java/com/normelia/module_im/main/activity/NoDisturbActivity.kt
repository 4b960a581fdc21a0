package com.normelia.module_im.main.activity

import android.app.Activity
import android.app.TimePickerDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.netease.nimlib.sdk.StatusBarNotificationConfig
import com.normelia.module_im.R

/**
 * Sets the no-disturb period. Takes EXTRA_CONFIG (the status-bar config) and answers
 * EXTRA_ISCHECKED, EXTRA_START_TIME and EXTRA_END_TIME ("HH:mm") with RESULT_OK.
 */
class NoDisturbActivity : AppCompatActivity() {

    private lateinit var switchNoDisturb: Switch
    private lateinit var tvStartTime: TextView
    private lateinit var tvEndTime: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.im_activity_no_disturb)
        switchNoDisturb = findViewById(R.id.switchNoDisturb)
        tvStartTime = findViewById(R.id.tvStartTime)
        tvEndTime = findViewById(R.id.tvEndTime)

        val config = intent.getSerializableExtra("EXTRA_CONFIG") as? StatusBarNotificationConfig
        switchNoDisturb.isChecked = config?.downTimeToggle ?: false
        tvStartTime.text = config?.downTimeBegin ?: "22:00"
        tvEndTime.text = config?.downTimeEnd ?: "08:00"
        tvStartTime.setOnClickListener { pickTime(tvStartTime) }
        tvEndTime.setOnClickListener { pickTime(tvEndTime) }
        findViewById<View>(R.id.tvSave).setOnClickListener {
            setResult(Activity.RESULT_OK, Intent()
                    .putExtra("EXTRA_ISCHECKED", switchNoDisturb.isChecked)
                    .putExtra("EXTRA_START_TIME", tvStartTime.text.toString())
                    .putExtra("EXTRA_END_TIME", tvEndTime.text.toString()))
            finish()
        }
    }

    private fun pickTime(view: TextView) {
        val (hour, minute) = view.text.split(':').map { it.toInt() }
        TimePickerDialog(this, { _, h, m -> view.text = String.format("%02d:%02d", h, m) }, hour, minute, true).show()
    }
}
