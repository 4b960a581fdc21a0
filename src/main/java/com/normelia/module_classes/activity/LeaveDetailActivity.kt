/*
 * Shows one leave request and lets the current user act on it. The leave id is read once from the
 * launching Intent, and initData fetches the detail through LeaveDetailViewModel. The leaveModel
 * observer then rebuilds the screen: header, attachments, dates, action bar, status stamp, parent
 * signature and audit history. Clicks are routed by role: teachers approve after a dialog or open
 * LeaveRejectActivity, while others open the signature view or reject directly. Results return
 * through uploadModel, approveSuccess and rejectSuccess, and EventBus events either refetch the
 * detail or close the screen.
 */
package com.normelia.module_classes.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.facade.annotation.Route
import com.bumptech.glide.Glide
import com.normelia.module.common.activity.showTextDialog
import com.normelia.module.common.adapter.CommAdapter
import com.normelia.module.common.adapter.ViewHolder
import com.normelia.module.common.app.Code
import com.normelia.module.common.app.MainEvent
import com.normelia.module.common.base.BaseActivity
import com.normelia.module.common.fragment.PhotoGridView
import com.normelia.module.common.model.FileUrl
import com.normelia.module.common.utils.TimeUtil
import com.normelia.module.common.utils.userGuid
import com.normelia.module.common.widget.overscroll.OverScrollDecoratorHelper
import com.normelia.module_classes.R
import com.normelia.module_classes.enums.LeaveStatus
import com.normelia.module_classes.model.Record
import com.normelia.module_classes.params.ParamsApproveLeave
import com.normelia.module_classes.viewmodel.LeaveDetailViewModel
import com.normelia.module_im.uikit.common.ui.imageview.HeadImageView

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.setTextColorResource

@Route(path = "/class/LeaveDetail")
class LeaveDetailActivity : BaseActivity<LeaveDetailViewModel>() {
    /**
     * Backing list handed to the adapter when it is created. The adapter keeps this same instance,
     * so the leaveModel observer clears and refills it in place and then calls
     * notifyDataSetChanged. Assigning a new list here would leave the adapter showing the old one.
     */
    var records: MutableList<Record> = mutableListOf()
    /**
     * Built lazily on first access, which happens only in the leaveModel observer when there are
     * two or more teacher records. It binds one row per Record from the shared records list.
     */
    val adapter: CommAdapter<Record> by lazy {
        object : CommAdapter<Record>(this, R.layout.class_item_multi_record, records) {
            override fun convert(holder: ViewHolder?, t: Record?, position: Int) {
                super.convert(holder, t, position)
                if (holder == null) return
                val tvDate = holder.getView(R.id.tvDate) as TextView
                val tvTime = holder.getView(R.id.tvTime) as TextView
                val topDivider = holder.getView(R.id.topDivider) as View
                val bottomDivider = holder.getView(R.id.bottomDivider) as View
                val tvName = holder.getView(R.id.tvName) as TextView
                val tvContent = holder.getView(R.id.tvContent) as TextView
                // Dividers join neighbouring rows only. For example, with 3 records row 0 hides
                // its top divider, row 2 hides its bottom one, and row 1 shows both.
                topDivider.visibility = if (position == 0) View.GONE else View.VISIBLE
                bottomDivider.visibility =
                    if (position == records.size - 1) View.GONE else View.VISIBLE

                t?.run {
                    val leaveStatus = LeaveStatus.getLeaveStatus(auditStatus)
                    tvDate.text = TimeUtil.getMMddForString(examineTime)
                    tvTime.text = TimeUtil.getHHmmForString(examineTime)
                    // The list only ever holds non-PENDING teacher records, so any status other
                    // than FAILURE_OF_APPROVAL is labelled as passed. Only a rejection shows the
                    // suggest text.
                    when (leaveStatus) {
                        LeaveStatus.FAILURE_OF_APPROVAL -> {
                            tvName.text = "${approverName}老师已驳回"
                            tvName.setTextColorResource(R.color.color_score_text)
                            tvContent.visibility = View.VISIBLE
                            tvContent.text = suggest
                        }
                        else -> {
                            tvName.text = "${approverName}老师已通过"
                            tvName.setTextColorResource(R.color.text_color_black)
                            tvContent.visibility = View.GONE

                        }
                    }
                }
            }

        }
    }

    /**
     * Read on first use from the extra that start() writes under the same key. A missing extra or
     * a null intent gives 0.
     */
    val leaveId: Long by lazy {
        intent?.getLongExtra("key_leave_id", 0) ?: 0
    }

    override fun getViewModelClass(): Class<LeaveDetailViewModel> {
        return LeaveDetailViewModel::class.java
    }

    override fun initLayout(): Int {
        return R.layout.class_activity_leave_detail
    }

    override fun useEventBus(): Boolean {
        return true
    }

    override fun initData() {
        setTitle("请假详情")
        // refresh is kept separate so mainThreadEvent can refetch the same leaveId later.
        refresh()
    }

    fun refresh() {
        viewModel.getLeaveDetail(leaveId)
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        observe()
        OverScrollDecoratorHelper.setUpOverScroll(findViewById<NestedScrollView>(R.id.scrollView))
        val tvConfirm = findViewById<TextView>(R.id.tvConfirm)
        val tvCancel = findViewById<TextView>(R.id.tvCancel)
        // The activity itself is the listener for both buttons; onWidgetClick below branches on
        // their ids.
        tvConfirm.setOnClickListener(this)
        tvCancel.setOnClickListener(this)
    }

    private fun observe() {
        viewModel.run {
            // Fires when the view model publishes an upload result. Only the first entry's guid is
            // forwarded to approve, so this path approves with an attached file, and an empty list
            // does nothing.
            uploadModel.observe(this@LeaveDetailActivity, Observer {
                if (it.isNotEmpty()) {
                    approve(it[0].guid)
                }
            })
            // An approve success only shows a prompt and posts CLASS_APPROVE_SUCCESS. Unlike a
            // rejection, mainThreadEvent does not finish the screen for this code.
            approveSuccess.observe(this@LeaveDetailActivity, Observer {
                if (it == true) {
                    showSuccessPrompt("确认成功", true)
                    EventBus.getDefault().post(MainEvent<Any>(Code.CLASS_APPROVE_SUCCESS))
                }
            })
            rejectSuccess.observe(this@LeaveDetailActivity, Observer {
                if (it == true) {
                    showSuccessPrompt("驳回成功", true)
                    EventBus.getDefault().post(MainEvent<Any>(Code.CLASS_REJECT_SUCCESS))
                }
            })
            leaveModel.observe(this@LeaveDetailActivity, Observer { leaveModel ->
                leaveModel?.run {
                    // The content container is made visible only once a detail has arrived.
                    findViewById<LinearLayout>(R.id.llContainer).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvTitle).text = "${leaveModel.leaveName}的请假"
                    findViewById<TextView>(R.id.tvName).text = leaveModel.applicantName
                    findViewById<TextView>(R.id.tvTime).text =
                        TimeUtil.getMMddHHmmForString(leaveModel.applyTime)
                    findViewById<TextView>(R.id.tvContent).text = leaveModel.content
                    val leaveStatus = LeaveStatus.getLeaveStatus(leaveModel.auditStatus)
                    val userLeaveStatus = LeaveStatus.getLeaveStatus(leaveModel.userAuditStatus)

                    // Attachments are mapped to FileUrl so PhotoGridView can show them. A fresh
                    // fragment is added into flPhoto on every emission.
                    val list = arrayListOf<FileUrl>()
                    leaveModel.exgenceAttachFiles.forEach {
                        list.add(FileUrl(fileGuid = it.fileGuid, name = it.fileName, url = it.path))
                    }
                    addFragment(R.id.flPhoto, PhotoGridView.newInstance(list))
                    findViewById<TextView>(R.id.tvStartTime).text = leaveModel.leaveStartTime
                    findViewById<TextView>(R.id.tvEndTime).text = leaveModel.leaveEndTime
                    findViewById<TextView>(R.id.tvNum).text = "${leaveModel.leaveDay}天"

                    // The action bar depends on this user's own status, userAuditStatus, not the
                    // overall one. TO_BE_SIGNED shows it only to a parent with the label "签字确认".
                    // PENDING shows it only to a teacher with the label "同意". Any other status
                    // hides it.
                    when (userLeaveStatus) {
                        LeaveStatus.TO_BE_SIGNED -> {
                            if (isParent()) {
                                findViewById<LinearLayout>(R.id.llBottom).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.tvConfirm).text = "签字确认"
                            } else {
                                findViewById<LinearLayout>(R.id.llBottom).visibility = View.GONE
                            }
                        }
                        LeaveStatus.PENDING -> {
                            if (isTeacher()) {
                                findViewById<LinearLayout>(R.id.llBottom).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.tvConfirm).text = "同意"
                            } else {
                                findViewById<LinearLayout>(R.id.llBottom).visibility = View.GONE
                            }
                        }
                        else -> {
                            findViewById<LinearLayout>(R.id.llBottom).visibility = View.GONE
                        }
                    }
                    val ivType = findViewById<ImageView>(R.id.ivType)
                    val llNotice = findViewById<LinearLayout>(R.id.llNotice)
                    // The stamp image follows the overall auditStatus: a pass or reject drawable
                    // for APPROVE or FAILURE_OF_APPROVAL, and none otherwise.
                    when (leaveStatus) {

                        LeaveStatus.PENDING -> {
                            ivType.visibility = View.GONE
                            val pendingList =
                                leaveModel.exgenceRecords.filter { LeaveStatus.getLeaveStatus(it.auditStatus) == LeaveStatus.PENDING }
                            // Only the first PENDING record in list order is checked. If its
                            // approverId equals the signed-in userGuid, the waiting notice is
                            // hidden, since this user is the one being waited on. Otherwise the
                            // notice names that approver, and with no pending record it is hidden.
                            if (pendingList.isNotEmpty()) {
                                val record = pendingList[0]
                                if (userGuid == record.approverId) {
                                    llNotice.visibility = View.GONE
                                } else {
                                    llNotice.visibility = View.VISIBLE
                                    findViewById<TextView>(R.id.tvTip).text =
                                        "请假还需等待${record.approverName}的审批！"
                                }
                            } else {
                                llNotice.visibility = View.GONE
                            }
                        }
                        LeaveStatus.APPROVE -> {
                            ivType.visibility = View.VISIBLE
                            ivType.setImageResource(R.drawable.class_leave_pass)

                        }
                        LeaveStatus.FAILURE_OF_APPROVAL -> {
                            ivType.visibility = View.VISIBLE
                            ivType.setImageResource(R.drawable.class_leave_reject)

                        }
                        else -> {
                            ivType.visibility = View.GONE
                        }
                    }

                    // An id of 0 is treated as "no parent signature", which hides the whole parent
                    // section. Otherwise the signature image, name, avatar and creation time are
                    // loaded from exgenceParentFiles.
                    if (leaveModel.exgenceParentFiles.id == 0) {
                        findViewById<LinearLayout>(R.id.llParent).visibility = View.GONE
                    } else {
                        findViewById<LinearLayout>(R.id.llParent).visibility = View.VISIBLE
                        leaveModel.exgenceParentFiles.run {
                            Glide.with(this@LeaveDetailActivity).load(path)
                                .into(findViewById<ImageView>(R.id.ivSignature))
                            findViewById<TextView>(R.id.tvParentName).text = parentName
                            (findViewById<HeadImageView>(R.id.ivHeader)).loadAvatar(parentGuid)
                            findViewById<TextView>(R.id.tvParentTime).text = gmtCreate
                        }
                    }

                    // The record container is cleared first so that a refetch after an IM event
                    // does not append duplicate rows.
                    findViewById<LinearLayout>(R.id.llRecord).removeAllViews()
                    // Parent rows are records with auditType 2 that were rejected. Teacher rows
                    // are records with auditType 0 in any non-PENDING status.
                    val parentList =
                        leaveModel.exgenceRecords.filter { it.auditType == 2 && LeaveStatus.getLeaveStatus(it.auditStatus) == LeaveStatus.FAILURE_OF_APPROVAL }
                    val teacherList =
                        leaveModel.exgenceRecords.filter { it.auditType == 0 && LeaveStatus.getLeaveStatus(it.auditStatus) != LeaveStatus.PENDING }
                    addParentRecord(findViewById<LinearLayout>(R.id.llRecord), parentList)
                    // Exactly one teacher record is drawn as a static row inside llRecord, after
                    // the parent rows. Two or more go to the RecyclerView, which is otherwise
                    // hidden. For example, 1 record gives one row in llRecord, 3 records give 3
                    // adapter rows, and 0 records show neither.
                    if (teacherList.size == 1) {
                        addTeacherRecord(findViewById<LinearLayout>(R.id.llRecord), teacherList[0])
                        findViewById<RecyclerView>(R.id.rvTeacherRecord).visibility = View.GONE
                    } else {
                        val rv = findViewById<RecyclerView>(R.id.rvTeacherRecord)
                        if (teacherList.isNotEmpty()) {
                            rv.visibility = View.VISIBLE
                            rv.adapter = adapter
                            rv.layoutManager = LinearLayoutManager(this@LeaveDetailActivity)
                            records.run {
                                clear()
                                addAll(teacherList)
                            }
                            adapter.notifyDataSetChanged()
                        } else {
                            rv.visibility = View.GONE
                        }
                    }
                }
            })
        }
    }

    /**
     * The fileGuid defaults to empty for the teacher path, which approves without an upload. A
     * parent sends "待审批" as the status and a teacher sends "审批通过".
     */
    fun approve(fileGuid: String = "") {
        val isParent = isParent()
        var leave = ParamsApproveLeave(
            auditStatus = if (isParent) "待审批" else "审批通过",
            exgenceId = leaveId,
            fileGuid = fileGuid
        )
        viewModel.approveLeave(leave)
    }

    /**
     * Confirm: a teacher gets a dialog and, on acceptance, approve() with the default fileGuid;
     * anyone else gets the signature view. Cancel: a teacher opens LeaveRejectActivity for this
     * leaveId, while anyone else rejects at once with no dialog.
     */
    override fun onWidgetClick(v: View?) {
        super.onWidgetClick(v)
        when (v?.id) {
            R.id.tvConfirm -> {
                if (isTeacher()) {
                    showTextDialog("是否同意请假？") {
                        approve()
                    }
                } else {
                    showSignatureView()
                }
            }
            R.id.tvCancel -> {
                if (isTeacher()) {
                    LeaveRejectActivity.start(this, leaveId)
                } else {
                    reject()
                }
            }
        }
    }

    /**
     * Inflates one row per record without attaching it, then appends the rows to linearLayout in
     * list order. An empty list adds nothing. The raw examineTime string is shown as is, unlike
     * the adapter, which formats it through TimeUtil.
     */
    private fun addParentRecord(linearLayout: LinearLayout, records: List<Record>) {
        records.forEach {
            val view = LayoutInflater.from(linearLayout.context)
                .inflate(
                    R.layout.class_item_parent_record,
                    linearLayout,
                    false
                )
            val tvName = view.findViewById<TextView>(R.id.tvName)
            val tvRejectTime = view.findViewById<TextView>(R.id.tvRejectTime)
            tvRejectTime.text = it.examineTime
            tvName.text = "${it.approverName}驳回"
            linearLayout.addView(view)
        }
    }

    /**
     * An APPROVE record reuses the parent-row layout with a "passed" label. Every other status
     * uses the teacher layout and adds the suggest text as the rejection opinion.
     */
    private fun addTeacherRecord(linearLayout: LinearLayout, record: Record) {
        val view: View
        val leaveStatus = LeaveStatus.getLeaveStatus(record.auditStatus)
        if (leaveStatus == LeaveStatus.APPROVE) {
            view = LayoutInflater.from(linearLayout.context)
                .inflate(
                    R.layout.class_item_parent_record,
                    linearLayout,
                    false
                )
            val tvName = view.findViewById<TextView>(R.id.tvName)
            val tvRejectTime = view.findViewById<TextView>(R.id.tvRejectTime)
            tvRejectTime.text = record.examineTime
            tvName.text = "${record.approverName}老师已通过"
        } else {
            view = LayoutInflater.from(linearLayout.context)
                .inflate(
                    R.layout.class_item_teacher_record,
                    linearLayout,
                    false
                )
            val tvName = view.findViewById<TextView>(R.id.tvName)
            val tvRejectTime = view.findViewById<TextView>(R.id.tvRejectTime)
            val tvRejectContent = view.findViewById<TextView>(R.id.tvRejectContent)
            tvName.text = "${record.approverName}老师的驳回意见："
            tvRejectTime.text = record.examineTime
            tvRejectContent.text = record.suggest
        }
        linearLayout.addView(view)
    }

    /**
     * Sends "审批不通过" for the current leaveId with no fileGuid. The outcome arrives through
     * rejectSuccess.
     */
    fun reject() {
        var leave = ParamsApproveLeave(
            auditStatus = "审批不通过",
            exgenceId = leaveId
        )
        viewModel.rejectLeave(leave)
    }

    /**
     * A CLASS_REJECT_SUCCESS event closes the screen; this is the same code the rejectSuccess
     * observer posts. The three IM leave codes refetch the detail, and all other codes are ignored
     * here after the base class handles them.
     */
    override fun mainThreadEvent(mainEvent: MainEvent<*>) {
        super.mainThreadEvent(mainEvent)
        when (mainEvent.code) {
            Code.CLASS_REJECT_SUCCESS,
            -> finish()

            Code.IM_CUSTOM_MSG_LEAVE_CREATE,
            Code.IM_CUSTOM_MSG_LEAVE_STATUS_CHANGE,
            Code.IM_CUSTOM_MSG_LEAVE_UPDATE,
            -> refresh()
            else -> {}
        }
    }

    companion object {


        /**
         * Writes leaveId under the key that the lazy leaveId property reads.
         */
        fun start(context: Context, leaveId: Long) {
            val intent = Intent(context, LeaveDetailActivity::class.java)
            intent.putExtra("key_leave_id", leaveId)
            context.startActivity(intent)
        }
    }
}
