/*
 * Runs a leave-request form: the user picks start and end half-day slots, the person on leave or a
 * guardian, approvers, copy recipients and attachments, and the request is posted through
 * NewLeaveViewModel. initView puts the photo, approver and copy fragments under fixed tags, and
 * submit finds them again by those tags to collect comma-joined ids. Loading the leave people in
 * initData fills in the default approver and the leave person or guardian. Each accepted date
 * choice recomputes the day count and fetches the copy recipients. A student submits at once;
 * other roles go through the signature view and submit when its upload result arrives.
 */
package com.normelia.module_classes.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.format.DateUtils
import android.view.View
import android.widget.Toast

import com.normelia.module.common.app.Code
import com.normelia.module.common.app.MainEvent
import com.normelia.module.common.base.BaseActivity
import com.normelia.module.common.model.SelectUserModel
import com.normelia.module.common.utils.TimeUtil
import com.normelia.module.common.widget.datepick.DatePickDialog
import com.normelia.module.common.widget.datepick.bean.DateType
import com.normelia.module.common.widget.overscroll.OverScrollDecoratorHelper
import com.normelia.module_classes.R
import com.normelia.module_classes.enums.HalfDayEnum
import com.normelia.module_classes.enums.SelectPersonEnum
import com.normelia.module_classes.fragment.SelectPersonFragment
import com.normelia.module_classes.fragment.TakePhotoView
import com.normelia.module_classes.model.SelectPerson
import com.normelia.module_classes.params.ParamsLeave
import com.normelia.module_classes.viewmodel.NewLeaveViewModel

import java.util.Date

import kotlinx.android.synthetic.main.class_activity_new_leave.*

import org.greenrobot.eventbus.EventBus

class NewLeaveActivity : BaseActivity<NewLeaveViewModel>() {

    /**
     * Read lazily from the launching intent under the key that start() writes. It falls back to an
     * empty string when the extra is absent, and that value is then passed to every fragment and
     * view-model request keyed by class.
     */
    val classGuid: String by lazy {
        intent?.getStringExtra("key_class_id") ?: ""
    }

    val schoolId: Long by lazy {
        intent?.getLongExtra("key_school_id", 0) ?: 0
    }

    /**
     * Both guids stay empty until they are set from the loaded leave list or from a selection
     * event. The student branch of submit sends parentGuid, and the other branch sends studentGuid
     * as leaveGuid.
     */
    var parentGuid = ""
    var studentGuid = ""

    override fun useEventBus() = true

    override fun getViewModelClass() = NewLeaveViewModel::class.java

    override fun initLayout() = R.layout.class_activity_new_leave

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // The attachment fragment is registered under TAG so that submit can look it up to collect
        // file guids.
        supportFragmentManager.beginTransaction()
            .replace(R.id.flPhoto, TakePhotoView(), TAG).commit()
        OverScrollDecoratorHelper.setUpOverScroll(scrollView)
        // Both pickers start empty here; observe later calls addFragment again with the same tags
        // to add people to them.
        addFragment(
            R.id.rvApprove,
            SelectPersonFragment.newInstance(SelectPersonEnum.APPROVER, classGuid, 5),
            APPROVER_TAG
        )
        addFragment(
            R.id.rvCopy,
            SelectPersonFragment.newInstance(SelectPersonEnum.CC_PEOPLE, classGuid, 5),
            COPY_TAG
        )
        clStartTime.setOnClickListener(this)
        clEndTime.setOnClickListener(this)
        // Parents see the leave-person picker and a different submit label; other roles pick a
        // guardian instead.
        if (isParent()) {
            clPerson.visibility = View.VISIBLE
            llGuardian.visibility = View.GONE
            tvSubmit.text = "确认签字"
        } else {
            clPerson.visibility = View.GONE
            llGuardian.visibility = View.VISIBLE
            tvSubmit.text = "提交"
        }
        clPerson.setOnClickListener(this)
        clGuardian.setOnClickListener(this)
        tvSubmit.setOnClickListener(this)

        observe()
    }

    private fun observe() {
        viewModel.apply {
            leavePersonModel.observe(this@NewLeaveActivity) { model ->
                model?.let { m ->
                    m.teacherList.forEach {
                        // Each teacher flagged headTeacher == 1 is added to the approver fragment;
                        // the safe cast means nothing is added if addFragment does not yield a
                        // SelectPersonFragment.
                        if (it.headTeacher == 1) {
                            (addFragment(
                                R.id.rvApprove,
                                SelectPersonFragment.newInstance(
                                    SelectPersonEnum.APPROVER,
                                    classGuid,
                                    5
                                ), APPROVER_TAG
                            ) as? SelectPersonFragment)?.addPerson(
                                SelectUserModel(
                                    it.guid,
                                    it.name,
                                    false
                                )
                            )
                        }
                    }
                    // Only the first leave entry is used. For non-parents its first parentData
                    // entry becomes the guardian, and empty lists leave the fields as they were.
                    if (m.leaveList.isNotEmpty()) {
                        val leavePerson = m.leaveList[0]
                        if (isParent()) {
                            tvPersonName.text = leavePerson.name
                            studentGuid = leavePerson.guid
                        } else {
                            if (leavePerson.parentData.isNotEmpty()) {
                                val parent = leavePerson.parentData[0]
                                tvGuardianName.text = parent.name
                                parentGuid = parent.guid
                            }
                        }
                    }
                }
            }
            // This fires after setLeaveDay requests the schedule teachers, so the teachers for
            // each accepted date range are handed to the copy fragment.
            leaveScheduleList.observe(this@NewLeaveActivity) { list ->
                list?.let { l ->
                    (addFragment(
                        R.id.rvCopy,
                        SelectPersonFragment.newInstance(
                            SelectPersonEnum.CC_PEOPLE,
                            classGuid,
                            5
                        ), COPY_TAG
                    ) as? SelectPersonFragment)?.addPersons(l.map {
                        SelectUserModel(
                            it.guid,
                            it.name
                        )
                    })
                }
            }
            // On success a prompt is shown and CLASS_LEAVE_SUCCESS is posted on the default
            // EventBus.
            leaveSuccess.observe(this@NewLeaveActivity) {
                showSuccessPrompt("请假成功", true)
                EventBus.getDefault().post(MainEvent<Any>(Code.CLASS_LEAVE_SUCCESS))
            }
            // The signature upload result supplies the guid that is sent as parentFileId.
            // Submission only goes ahead after at least one upload has come back.
            uploadModel.observe(this@NewLeaveActivity) {
                if (it.isNotEmpty()) {
                    submit(it[0].guid)
                }
            }
        }
    }

    override fun initData() {
        title = "请假"
        // This request is what feeds the leavePersonModel observer in observe.
        viewModel.getLeavePersonList(classGuid)
    }

    override fun onWidgetClick(v: View?) {
        super.onWidgetClick(v)
        when (v?.id) {
            R.id.clStartTime -> {
                showDatePickDialog(DateType.TYPE_YMDT, START_TIME)
            }
            R.id.clEndTime -> {
                showDatePickDialog(DateType.TYPE_YMDT, END_TIME)
            }
            R.id.clPerson -> {
                LeaveSelectPersonActivity.start(
                    this,
                    SelectPersonEnum.LEAVE_PEOPLE,
                    classGuid
                )
            }
            R.id.clGuardian -> {
                LeaveSelectPersonActivity.start(
                    this,
                    SelectPersonEnum.GUARDIAN,
                    classGuid
                )
            }
            R.id.tvSubmit -> {
                // Both time fields must be filled before anything is sent.
                if (tvStartTime.text.toString().isEmpty() || tvEndTime.text.toString()
                        .isEmpty()
                ) {
                    Toast.makeText(this, "开始时间或结束时间不能为空", Toast.LENGTH_SHORT).show()
                    return
                }
                // Students post directly with an empty path; everyone else signs first, and the
                // upload observer then calls submit with the file guid.
                if (isStudent()) {
                    submit()
                } else {
                    showSignatureView()
                }
            }
        }
    }

    /**
     * path keeps its empty default in the student branch, where it is not sent.
     */
    private fun submit(path: String = "") {
        val leave: ParamsLeave
        val approverFragment: SelectPersonFragment? =
            supportFragmentManager.findFragmentByTag(APPROVER_TAG) as? SelectPersonFragment
        val copyFragment: SelectPersonFragment? =
            supportFragmentManager.findFragmentByTag(COPY_TAG) as? SelectPersonFragment

        val takePhotoView: TakePhotoView? =
            supportFragmentManager.findFragmentByTag(TAG) as? TakePhotoView

        // Selected users are joined by accid with commas, so two approvers give "a1,a2"; a missing
        // fragment yields an empty string.
        val approverAccIds: String =
            (approverFragment?.getSelectUser()?.joinToString(",") { it.accid } ?: "")//审批人
        val carbonCopyAccIds: String =
            (copyFragment?.getSelectUser()?.joinToString(",") { it.accid } ?: "")//抄送人
        // Attachments are joined the same way, by guid.
        val files: String =
            (takePhotoView?.getFileList()?.joinToString(",") { it.guid } ?: "")//附件

        // A student's request carries parentGuid, the chosen guardian. Any other role sends
        // studentGuid as leaveGuid and the signature upload guid as parentFileId.
        if (isStudent()) {
            leave = ParamsLeave(
                etContent.text.toString(),
                tvNumberOfDay.text.toString(),
                tvStartTime.text.toString(),
                tvEndTime.text.toString(),
                approverAccIds,
                carbonCopyAccIds,
                files,
                parentGuid
            )
            viewModel.postLeave(leave, true)
        } else {
            leave = ParamsLeave(
                etContent.text.toString(),
                tvNumberOfDay.text.toString(),
                tvStartTime.text.toString(),
                tvEndTime.text.toString(),
                approverAccIds,
                carbonCopyAccIds,
                files,
                parentFileId = path,
                leaveGuid = studentGuid
            )
            viewModel.postLeave(leave, false)
        }


    }

    /**
     * 显示日历
     */
    private fun showDatePickDialog(type: DateType, startOrEndTime: Int) {
        DatePickDialog(this).apply {
            setStartDate(Date())
            setCanceledOnTouchOutside(true)
            setCancelable(true)
            setYearLimt(5)
            setTitle("选择时间")
            setType(type)
            setMessageFormat("yyyy-MM-dd")
            setOnChangeListener(null)
            // On confirm, date carries the day and time the half-day value. A value that would put
            // the end before the start is rejected with a toast and leaves both fields unchanged.
            setOnSureListener { date, time ->
                if (startOrEndTime == START_TIME) {
                    val endText = this@NewLeaveActivity.tvEndTime.text.toString()
                    if (endText.isNotEmpty()) {
                        // The other field holds "formatted date, space, half-day"; if it does not
                        // split into at least two parts, the ordering check is skipped.
                        val split = endText.split(" ")
                        if (split.size >= 2) {
                            val endDate = TimeUtil.getDateFromFormatString(split[0])
                            val endTime = split[1]
                            if (!checkTime(date.time, endDate.time, time, endTime)) {
                                Toast.makeText(this@NewLeaveActivity, "开始时间不能晚于结束时间", Toast.LENGTH_SHORT)
                                    .show()
                                return@setOnSureListener
                            }
                        }
                    }
                    // Written in the same "date half-day" form that the splits here and in
                    // setLeaveDay rely on.
                    this@NewLeaveActivity.tvStartTime.text = "${TimeUtil.getFormatDatetime(date)} $time"
                    // endText is still the end text read before the start field was updated, so
                    // the day count uses the new start and the current end.
                    setLeaveDay(this@NewLeaveActivity.tvStartTime.text.toString(), endText)
                } else {
                    val startText = this@NewLeaveActivity.tvStartTime.text.toString()
                    if (startText.isNotEmpty()) {
                        val split = startText.split(" ")
                        if (split.size >= 2) {
                            val startDate = TimeUtil.getDateFromFormatString(split[0])
                            val startTime = split[1]
                            if (!checkTime(startDate.time, date.time, startTime, time)) {
                                Toast.makeText(
                                    this@NewLeaveActivity,
                                    "结束时间不能早于开始时间",
                                    Toast.LENGTH_SHORT
                                ).show()
                                return@setOnSureListener
                            }
                        }
                    }
                    // startText was read before this write and is not changed by it, so the count
                    // uses the current start and the new end.
                    this@NewLeaveActivity.tvEndTime.text = "${TimeUtil.getFormatDatetime(date)} $time"
                    setLeaveDay(startText, this@NewLeaveActivity.tvEndTime.text.toString())
                }
            }
            setOnDialogCancelListener {
                dismiss()
            }
            show()
        }
    }

    /**
     * Returns early until both fields hold a date and a half-day part, so choosing only a start
     * leaves the count and the copy list untouched.
     */
    private fun setLeaveDay(
        startTime: String,
        endTime: String
    ) {
        if (startTime.isBlank() || endTime.isBlank()) {
            return
        }
        val split = startTime.split(" ")
        val split1 = endTime.split(" ")
        if (split.size < 2 || split1.size < 2) {
            return
        }
        // Whole days between the two dates, by integer division of the millisecond gap.
        val duration = TimeUtil.getDateFromFormatString(split1[0]).time - TimeUtil.getDateFromFormatString(split[0]).time
        val day = duration/DateUtils.DAY_IN_MILLIS
        // The half-day index difference is halved and 0.5 is added. The same date and the same
        // half-day give 0 + 0 + 0.5 = 0.5; dates two days apart with an end index one above the
        // start give 2 + 0.5 + 0.5 = 3.0.
        val halfDayPart = (HalfDayEnum.getIndex(split1[1]) - HalfDayEnum.getIndex(split[1])).toFloat() / 2 + 0.5

        // A Long plus a Double gives a Double, so the label reads like "3.0" even for whole days.
        tvNumberOfDay.text = (day + halfDayPart).toString()
        // Each computed range refreshes the schedule teachers, which the leaveScheduleList
        // observer passes to the copy fragment.
        viewModel.getLeaveScheduleTeacherList(startTime, endTime, classGuid)
    }

    /**
     * 判断结束时间是否不早于开始时间
     */
    fun checkTime(startTime: Long, endTime: Long, startHalfDay: String, endHalfDay: String): Boolean {
        // A later end day passes and an earlier one fails. On the same day, the end half-day index
        // must be at least the start's, so equal slots pass, while start index 1 with end index 0
        // gives -1 and fails.
        if (endTime - startTime < 0) {
            return false
        } else if (endTime == startTime) {
            return HalfDayEnum.getIndex(endHalfDay) - HalfDayEnum.getIndex(startHalfDay) >= 0
        } else {
            return true
        }
    }

    /**
     * Events carrying a SelectPerson overwrite the shown name and guid of the leave person or
     * guardian; any other code, or data of another type, is ignored.
     */
    override fun mainThreadEvent(mainEvent: MainEvent<*>) {
        when(mainEvent.code) {
            Code.CLASS_SELECT_LEAVE -> {
                (mainEvent.data as? SelectPerson)?.let {
                    tvPersonName.text = it.name
                    studentGuid = it.guid
                }
            }
            Code.CLASS_SELECT_PARENT -> {
                (mainEvent.data as? SelectPerson)?.let {
                    tvGuardianName.text = it.name
                    parentGuid = it.guid
                }
            }
            else -> {}
        }
    }

    companion object {

        /**
         * Passed to showDatePickDialog to choose which field the confirmed value fills and which
         * field it is checked against.
         */
        const val START_TIME = 0
        const val END_TIME = 1

        /**
         * These tags are shared by initView, observe and submit; changing one in only one place
         * breaks the lookup in submit.
         */
        const val APPROVER_TAG = "approver_tag"
        const val COPY_TAG = "copy_tag"
        const val TAG = "tag"

        /**
         * Writes the extras under the same keys that the lazy classGuid and schoolId properties
         * read.
         */
        fun start(
            context: Context,
            classGuid: String,
            schoolId: Long
        ) {
            val intent = Intent(context, NewLeaveActivity::class.java).apply {
                putExtra("key_class_id", classGuid)
                putExtra("key_school_id", schoolId)
            }
            context.startActivity(intent)
        }
    }
}
