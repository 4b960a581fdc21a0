/*
 * Screen for writing a class notice, either as a new one or as an edit of an existing NotifyModel.
 * start() packs the launch extras, and the lazy properties read them back. initData and initView
 * fill the form and place a TakePhotoView fragment under TAG. Recipients chosen in
 * DecorateRangeActivity come back as EventBus events, which update the checked lists and flags
 * that publish() later reads. Tapping publish validates the text and routes to edit() or
 * publish(); the view model's LiveData then reports success, which posts
 * CLASS_PUBLISH_NOTIFY_SUCCESS and shows a prompt.
 */
package com.normelia.module_classes.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.Toast

import androidx.lifecycle.Observer

import com.alibaba.android.arouter.facade.annotation.Route
import com.normelia.module.common.app.Code
import com.normelia.module.common.app.MainEvent
import com.normelia.module.common.base.BaseActivity
import com.normelia.module.common.model.FileUrl
import com.normelia.module.common.model.NotifyModel
import com.normelia.module.common.widget.overscroll.OverScrollDecoratorHelper
import com.normelia.module_classes.R
import com.normelia.module_classes.fragment.TakePhotoView
import com.normelia.module_classes.model.DTO
import com.normelia.module_classes.params.ParamFile
import com.normelia.module_classes.params.ParamsPublishNotify
import com.normelia.module_classes.viewmodel.PublishNotifyViewModel

import kotlinx.android.synthetic.main.class_activity_publish_notify.*

import org.greenrobot.eventbus.EventBus

@Route(path = "/class/PublishNotify")
class PublishNotifyActivity : BaseActivity<PublishNotifyViewModel>() {
    companion object {
        const val IS_EDIT = "is_edit"
        const val NOTIFY_MODEL = "notify_model"
        const val TAG = "tag"

        /**
         * 发布通知
         * @param context 上下文
         * @param classId 班级id
         * @param schoolId 学校id
         * @param isEdit 是否为编辑
         * @param notifyModel 通知详情
         * */
        fun start(
            context: Activity,
            classId: String,
            schoolId: Long,
            isEdit: Boolean = false,
            notifyModel: NotifyModel = NotifyModel()
        ) {
            val intent = Intent(context, PublishNotifyActivity::class.java)
            intent.putExtra("key_class_id", classId)
            intent.putExtra("key_school_id", schoolId)
            intent.putExtra(IS_EDIT, isEdit)
            // NotifyModel goes in as a Parcelable extra, so the notifyModel property reads it back
            // with getParcelableExtra under the same key.
            intent.putExtra(NOTIFY_MODEL, notifyModel)
            context.startActivity(intent)
        }

    }

    /**
     * Selection state is rewritten only by mainThreadEvent. It is handed to DecorateRangeActivity
     * when the picker reopens and sent to the server by publish(), while edit() ignores it.
     */
    private var parentIsAllChecked = false
    private var studentIsAllChecked = false
    private val checkedStudentList = mutableListOf<String>()
    private val checkedParentList = mutableListOf<String>()

    val classGuid: String by lazy { intent?.getStringExtra("key_class_id") ?: "" }
    val schoolId: Long by lazy { intent?.getLongExtra("key_school_id", 0) ?: 0 }
    /**
     * start() never sets key_from_im, key_team_id or key_team_type, so a launch through start()
     * leaves fromIm false and teamId and teamType empty.
     */
    val fromIm: Boolean by lazy { intent?.getBooleanExtra("key_from_im", false) ?: false }
    val teamId: String by lazy { intent?.getStringExtra("key_team_id") ?: "" }
    val teamType: String by lazy { intent?.getStringExtra("key_team_type") ?: "" }
    val isEdit: Boolean by lazy { intent?.getBooleanExtra(IS_EDIT, false) ?: false }
    val notifyModel: NotifyModel by lazy {
        // A missing extra, or one that is not a NotifyModel, falls back to an empty NotifyModel
        // rather than null.
        intent?.getParcelableExtra<Parcelable>(NOTIFY_MODEL) as? NotifyModel ?: NotifyModel()
    }

    override fun getViewModelClass(): Class<PublishNotifyViewModel> = PublishNotifyViewModel::class.java

    override fun useEventBus(): Boolean = true


    override fun initLayout(): Int = R.layout.class_activity_publish_notify

    override fun initData() {
        title = if (isEdit) "更新通知" else "发布通知"
        if (isEdit) {
            etvName.setText(notifyModel.title)
            tvDecorateRange.text = notifyModel.sendObject
            etContent.setText(notifyModel.content)
            // Only isConfirm == 1 turns the switch on; any other value leaves it off.
            switchNeedConfirm.isChecked = notifyModel.isConfirm == 1
        } else {
            if (fromIm) {
                tvDecorateRange.text = teamType
            }
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // In IM or edit mode the recipients are fixed. The arrow is hidden and clRange gets no
        // click listener, so the picker cannot open.
        if (fromIm || isEdit) {
            ivRange.visibility = View.GONE
        } else {
            clRange.setOnClickListener(this)
        }

        val fileList: ArrayList<FileUrl> = ArrayList()
        if (isEdit) {
            // The title is locked while editing, and edit() sends notifyModel.title instead of the
            // field's text anyway.
            etvName.isEnabled = false
            notifyModel.fileUrls.forEach { fileUrl ->
                fileList.add(fileUrl)
            }
        }


        tvPublish.setOnClickListener(this)
        OverScrollDecoratorHelper.setUpOverScroll(scrollView)
        // The fragment is registered under TAG, and edit() and publish() find it by that tag; if
        // the tags differ, attachments are silently sent as an empty list. In edit mode the
        // existing fileUrls are passed in as initial files.
        supportFragmentManager.beginTransaction()
            .replace(
                R.id.llPhoto,
                if (isEdit) TakePhotoView.newInstance(fileList, isEdit) else TakePhotoView.newInstance(),
                TAG
            )
            .commit()
        observe()
    }

    private fun observe() {
        // Only a value of true reacts; false or null is ignored, so a failed request shows nothing
        // here.
        viewModel.publishType.observe(this, Observer {
            if (it == true) {
                EventBus.getDefault().post(MainEvent<Any>(Code.CLASS_PUBLISH_NOTIFY_SUCCESS))
                showSuccessPrompt("发布成功", true)
            }
        })

        viewModel.updateType.observe(this, Observer {
            if (it == true) {
                EventBus.getDefault().post(MainEvent<Any>(Code.CLASS_PUBLISH_NOTIFY_SUCCESS))
                showSuccessPrompt("更新成功", true)
            }
        })
    }

    override fun onWidgetClick(v: View?) {
        super.onWidgetClick(v)
        when (v?.id) {
            R.id.clRange -> {
                DecorateRangeActivity.start(
                    this,
                    classGuid,
                    schoolId,
                    checkedStudentList,
                    studentIsAllChecked,
                    checkedParentList,
                    parentIsAllChecked
                )
            }
            R.id.tvPublish -> {
                // isEmpty, not isBlank, so a title or content of only spaces passes the check.
                if (etvName.text.toString().isEmpty()) {
                    Toast.makeText(this,"通知标题不能为空",Toast.LENGTH_SHORT).show()
                    return
                }
                if (etContent.text.toString().isEmpty()) {
                    Toast.makeText(this,"通知详情不能为空",Toast.LENGTH_SHORT).show()
                    return
                }
                if (isEdit) {
                    edit()
                } else {
                    publish()
                }
            }
        }
    }

    fun edit() {
        val takePhotoView =
            supportFragmentManager.findFragmentByTag(TAG) as? TakePhotoView
        // If no TakePhotoView is found under TAG, the request carries no attachments.
        val fileList = takePhotoView?.getFileList() ?: ArrayList<ParamFile>()

        // Arguments are positional and must follow the ParamsPublishNotify constructor order.
        // Editing keeps the original recipients, select-all flags and title from notifyModel; only
        // content, attachments and the confirm flag change.
        val paramsPublishNotify = ParamsPublishNotify(
            classGuid,
            etContent.text.toString(),
            fileList,
            if (switchNeedConfirm.isChecked) 1 else 0,
            notifyModel.isSelectParents,
            notifyModel.isSelectStudents,
            notifyModel.parentGuids,
            schoolId,
            notifyModel.studentGuids,
            notifyModel.title
        )
        viewModel.update(notifyModel.id, paramsPublishNotify)
    }

    fun publish() {
        val takePhotoView =
            supportFragmentManager.findFragmentByTag(TAG) as? TakePhotoView
        val fileList = takePhotoView?.getFileList() ?: ArrayList<ParamFile>()
        // The booleans become 1 or 0 flags. The recipient lists are passed as the live mutable
        // lists, and teamId is an extra trailing argument that edit() does not pass.
        val paramsPublishNotify = ParamsPublishNotify(
            classGuid,
            etContent.text.toString(),
            fileList,
            if (switchNeedConfirm.isChecked) 1 else 0,
            if (parentIsAllChecked) 1 else 0,
            if (studentIsAllChecked) 1 else 0,
            checkedParentList,
            schoolId,
            checkedStudentList,
            etvName.text.toString(),
            teamId
        )
        if (fromIm) {
            viewModel.publishWithIm(paramsPublishNotify)
        } else {
            viewModel.publish(paramsPublishNotify)
        }
    }

    override fun mainThreadEvent(mainEvent: MainEvent<*>) {
        when (mainEvent.code) {
            Code.CLASS_PUBLIC_STUDENT_CHANGE -> {
                // Because of type erasure, the as? cast only checks that the data is a List. Data
                // that is not a list yields null, which leaves the selection cleared. Example:
                // three DTOs with two checked gives studentIsAllChecked false and two guids; an
                // empty list also gives false.
                val dtoList = mainEvent.data as? MutableList<DTO>
                checkedStudentList.clear()
                studentIsAllChecked = false
                if (dtoList != null) {
                    studentIsAllChecked = dtoList.isNotEmpty() && dtoList.all { it.isChecked }
                    checkedStudentList.addAll(dtoList.filter { it.isChecked }.map { it.acctGuid })
                }
                setDecorateRangeText()
            }

            Code.CLASS_PUBLIC_PARENT_CHANGE -> {
                // Mirrors the student branch for parents. The previous selection is always cleared
                // first, so each event replaces the selection rather than adding to it.
                val dtoList = mainEvent.data as? MutableList<DTO>
                checkedParentList.clear()
                parentIsAllChecked = false
                if (dtoList != null) {
                    parentIsAllChecked = dtoList.isNotEmpty() && dtoList.all { it.isChecked }
                    checkedParentList.addAll(dtoList.filter { it.isChecked }.map { it.acctGuid })
                }
                setDecorateRangeText()
            }
            else -> {}
        }
    }

    /**
     * Builds the summary with joinToString's default ", " separator. Example: all students plus
     * two checked parents gives "全部学生, 2名家长"; with nothing selected the text becomes empty.
     */
    private fun setDecorateRangeText() {
        val students = when {
            studentIsAllChecked -> "全部学生"
            checkedStudentList.size == 0 -> ""
            else -> "${checkedStudentList.size}名学生"
        }
        val parents = when {
            parentIsAllChecked -> "全部家长"
            checkedParentList.size == 0 -> ""
            else ->  "${checkedParentList.size}名家长"
        }

        val rangeList = arrayListOf<String>()
        if (students.isNotBlank()) {
            rangeList.add(students)
        }
        if (parents.isNotBlank()) {
            rangeList.add(parents)
        }
        tvDecorateRange.text = rangeList.joinToString()
    }


}
