/*
 * Collects a rejection comment for one leave request and submits it through LeaveRejectViewModel.
 * The leave id arrives in the intent extra that start() writes. confirm() refuses empty input,
 * then builds ParamsApproveLeave and calls rejectLeave. The observer registered in initView
 * watches rejectSuccess, and on true it shows a success prompt and posts CLASS_REJECT_SUCCESS on
 * the default EventBus for any subscribers.
 */
package com.normelia.module_classes.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import com.normelia.module.common.app.Code
import com.normelia.module.common.app.MainEvent
import com.normelia.module.common.base.BaseActivity
import com.normelia.module.common.widget.overscroll.OverScrollDecoratorHelper
import com.normelia.module_classes.R
import com.normelia.module_classes.params.ParamsApproveLeave
import com.normelia.module_classes.viewmodel.LeaveRejectViewModel
import org.greenrobot.eventbus.EventBus

class LeaveRejectActivity : BaseActivity<LeaveRejectViewModel>() {

    /**
     * Defaults to 0 when the activity is launched without the extra; start() always sets it.
     */
    val leaveId by lazy { intent?.getLongExtra("key_leave_id", 0L) ?: 0L }

    companion object {
        /**
         * Writes the same key that leaveId reads, so this is the intended way to open the screen.
         */
        fun start(context: Context, leaveId: Long) {
            val intent = Intent(context, LeaveRejectActivity::class.java)
            intent.putExtra("key_leave_id", leaveId)
            context.startActivity(intent)
        }
    }

    override fun getViewModelClass(): Class<LeaveRejectViewModel> {
        return LeaveRejectViewModel::class.java
    }

    override fun initLayout(): Int {
        return R.layout.class_activity_leave_reject
    }

    override fun initData() {
        setTitle("驳回")
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        findViewById<TextView>(R.id.tvCancel).setOnClickListener(this)
        findViewById<TextView>(R.id.tvConfirm).setOnClickListener(this)
        // Registered once during view setup, so any later rejectLeave result reaches the observer.
        observe()
        // 设置下拉越界效果
        OverScrollDecoratorHelper.setUpOverScroll(findViewById<NestedScrollView>(R.id.scrollView))
    }

    private fun observe() {
        viewModel.rejectSuccess.observe(this, Observer {
            // Only true acts; false or null leaves the screen unchanged.
            if (it == true) {
                showSuccessPrompt("驳回成功", true)
                EventBus.getDefault().post(MainEvent<Any>(Code.CLASS_REJECT_SUCCESS))
            }
        })
    }

    override fun onWidgetClick(v: View?) {
        super.onWidgetClick(v)
        when (v?.id) {
            R.id.tvCancel -> {
                finish()
            }
            R.id.tvConfirm -> {
                confirm()
            }
        }
    }

    private fun confirm() {
        // isEmpty checks length only, so text made of spaces still passes this check.
        if (findViewById<EditText>(R.id.etReject).text.toString().isEmpty()) {
            Toast.makeText(this, "意见不能为空", Toast.LENGTH_SHORT).show()
            return
        }
        // Arguments are a fixed not-approved label, the leave id, an empty string and the typed
        // comment.
        val params = ParamsApproveLeave(
            "审批不通过",
            leaveId,
            "",
            findViewById<EditText>(R.id.etReject).text.toString()
        )
        viewModel.rejectLeave(params)
    }

}
