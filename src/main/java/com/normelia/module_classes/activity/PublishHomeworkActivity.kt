/*
 * Lets the user publish a new homework to a class or edit an existing one, choosing subject,
 * title, text, attachments, time window and recipients. start() packs the class id, school id,
 * edit flag and a HomeworkModel into the intent, and the lazy fields read them back. The
 * attachment fragment is tagged TAG so that edit() and publish() can find it again and read its
 * file and audio lists. The recipient selection comes back from DecorateRangeActivity through
 * EventBus events, and the subject comes from view-model LiveData or SubjectListActivity's result.
 * Both submit paths hand a ParamsPublishHomework to the view model, whose success LiveData posts
 * CLASS_PUBLISH_HOMEWORK_SUCCESS.
 */
package com.normelia.module_classes.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.lifecycle.Observer
import com.alibaba.android.arouter.facade.annotation.Route
import com.normelia.module.common.activity.showTextDialog
import com.normelia.module.common.app.Code
import com.normelia.module.common.app.MainEvent
import com.normelia.module.common.base.BaseActivity
import com.normelia.module.common.model.FileUrl
import com.normelia.module.common.model.HomeworkModel
import com.normelia.module.common.utils.TimeUtil
import com.normelia.module.common.widget.datepick.DatePickDialog
import com.normelia.module.common.widget.datepick.OnSureListener
import com.normelia.module.common.widget.datepick.bean.DateType
import com.normelia.module.common.widget.overscroll.OverScrollDecoratorHelper
import com.normelia.module_classes.R
import com.normelia.module_classes.fragment.TakePhotoView
import com.normelia.module_classes.model.AudioFile
import com.normelia.module_classes.model.DTO
import com.normelia.module_classes.params.ParamsPublishHomework
import com.normelia.module_classes.viewmodel.PublishHomeworkViewModel
import com.normelia.module_im.uikit.common.media.imagepicker.ImagePicker
import com.normelia.module_im.uikit.common.media.imagepicker.option.DefaultImagePickerOption
import com.normelia.module_im.uikit.common.media.imagepicker.option.ImagePickerOption
import com.normelia.module_im.uikit.common.media.imagepicker.ui.ImageTakeActivity
import kotlinx.android.synthetic.main.class_activity_publish_homework.*
import org.greenrobot.eventbus.EventBus
import java.util.Date

/**
 * 作业发布
 */

//发布作业
@Route(path = "/class/PublishHomework")
class PublishHomeworkActivity : BaseActivity<PublishHomeworkViewModel>() {

    companion object {
        /**
         * The fragment is added under this tag in initView and looked up by it in edit() and
         * publish(). If the two uses differ, the lookup yields null and both attachment lists fall
         * back to empty.
         */
        const val TAG = "takePhoto"
        const val REQUEST_CODE_CAMERA = 0x333
        /**
         * Passed to SubjectListActivity.startForResult and matched in onActivityResult to read the
         * chosen subject.
         */
        const val REQUEST_CODE_SUBJECT = 0x555
        val PERMISSIONS = arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
        )

        /**
         * Passed as startOrEnd to showDatePickDialog, which tests only for START_TIME and treats
         * any other value as the end time.
         */
        const val START_TIME = 0
        const val END_TIME = 1

        /**
         * The key's string value differs from the constant's name, but start() and the lazy isEdit
         * field both use the constant, so they stay in step.
         */
        const val IS_EDIT = "is_publish"
        const val HOME_WORK = "home_work"
        /**
         * The class and school ids go under literal keys that the lazy classGuid and schoolId
         * fields read, so these keys must change together. The default blank HomeworkModel is read
         * only when isEdit is true.
         */
        fun start(
            context: Context,
            classGuid: String,
            schoolId: Long,
            isEdit: Boolean = false,
            homeworkModel: HomeworkModel = HomeworkModel()
        ) {
            val intent = Intent(context, PublishHomeworkActivity::class.java)
            intent.putExtra("key_class_id", classGuid)
            intent.putExtra("key_school_id", schoolId)
            intent.putExtra(IS_EDIT, isEdit)
            intent.putExtra(HOME_WORK, homeworkModel)
            context.startActivity(intent)
        }
    }

    /**
     * Set when every student or parent in the range screen was checked. They are sent as 1/0 in
     * the request and shown as "all" rather than as a count in the range text.
     */
    private var studentIsAllChecked = false
    private var parentIsAllChecked = false
    /**
     * Missing extras fall back to an empty string and 0, and the activity carries on with those
     * values.
     */
    private val classGuid by lazy { intent?.getStringExtra("key_class_id") ?: "" }
    private val schoolId by lazy { intent?.getLongExtra("key_school_id", 0L) ?: 0L }
    /**
     * These hold acctGuid values of the chosen recipients. Each range event clears and refills
     * them rather than merging.
     */
    private var checkedStudentList = mutableListOf<String>()
    private var checkedParentList = mutableListOf<String>()
    private val isEdit by lazy { intent?.getBooleanExtra(IS_EDIT, false) ?: false }
    private val homeworkModel by lazy {
        intent?.getParcelableExtra<HomeworkModel>(
            HOME_WORK
        ) ?: HomeworkModel()
    }
    /**
     * Set by the subject LiveData and by the subject picker result, then sent by publish().
     */
    var subjectId = 0L

    override fun getViewModelClass(): Class<PublishHomeworkViewModel> =
        PublishHomeworkViewModel::class.java

    override fun initLayout(): Int = R.layout.class_activity_publish_homework
    override fun useEventBus(): Boolean = true
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // The activity itself is registered as the click listener for these views, and
        // onWidgetClick branches on the same view ids.
        OverScrollDecoratorHelper.setUpOverScroll(scrollView)
        tvPublish.setOnClickListener(this)
        clRange.setOnClickListener(this)
        clSubject.setOnClickListener(this)
        clStartTime.setOnClickListener(this)
        clEndTime.setOnClickListener(this)
        observe()
        val fileList = arrayListOf<FileUrl>()
        val audioList = arrayListOf<AudioFile>()
        // In edit mode the model's existing attachments are copied into fresh lists. Each audio
        // URL entry becomes an AudioFile built from its guid, name, url and duration, so the
        // fragment starts with what was already published.
        if (isEdit) {
            homeworkModel.fileUrls.forEach {
                fileList.add(it)
            }
            homeworkModel.audioUrls.forEach {
                audioList.add(AudioFile(it.fileGuid, it.name, it.url, it.audioDuration))
            }
        }
        // replace() puts the attachment fragment into llPhoto under TAG. In edit mode it receives
        // the prefilled lists and the edit flag; a new homework only asks for audio support.
        supportFragmentManager.beginTransaction()
            .replace(
                R.id.llPhoto,
                if (isEdit) TakePhotoView.newInstance(fileList, isEdit, true, audioList)
                else TakePhotoView.newInstance(showAudio = true), TAG
            ).commit()


        // Follows the same rule as onBackPressed: a confirmation appears only when the content
        // text is non-empty. A filled-in title or added attachments alone do not trigger it.
        toolbar?.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (etContent.text.toString().isNotEmpty()) {
                    showTextDialog(this@PublishHomeworkActivity, "是否退出当前界面？") {
                        finish()
                    }
                } else {
                    finish()
                }
            }
        })
    }

    override fun onBackPressed() {
        if (etContent.text.toString().isNotEmpty()) {
            showTextDialog(this, "是否退出当前界面？") {
                super.onBackPressed()
            }
        } else {
            super.onBackPressed()
        }
    }

    @SuppressLint("SetTextI18n")
    private fun observe() {
        with(viewModel) {
            // Only a true value reacts here, and false emissions are ignored by this screen.
            publishType.observe(this@PublishHomeworkActivity, Observer {
                if (it) {
                    showSuccessPrompt("发送成功", true)
                    // Creating and editing post the same event code, so subscribers cannot tell
                    // the two apart.
                    EventBus.getDefault()
                        .post(
                            MainEvent<Any>(
                                Code.CLASS_PUBLISH_HOMEWORK_SUCCESS
                            )
                        )
                }
            })
            updateType.observe(this@PublishHomeworkActivity, Observer {
                if (it) {
                    showSuccessPrompt("编辑成功", true)
                    EventBus.getDefault()
                        .post(
                            MainEvent<Any>(
                                Code.CLASS_PUBLISH_HOMEWORK_SUCCESS
                            )
                        )
                }
            })

            // Stores the subject name and id. When creating, it also overwrites the title with the
            // date prefix plus the subject; if getMMddForDate returned "0315" and the subject were
            // "Math", the title would become "0315Math".
            subject.observe(this@PublishHomeworkActivity, Observer {
                tvSubject.text = it.subject
                subjectId = it.subjectId
                if (!isEdit) {
                    etvHomeworkName.setText(TimeUtil.getMMddForDate(Date()) + it.subject)
                }
            })
        }
    }

    override fun initData() {
        setTitle(if (isEdit) "编辑作业" else "发布作业")
        if (isEdit) {
            tvSubject.text = homeworkModel.subject
            etvHomeworkName.setText(homeworkModel.title)
            etContent.setText(homeworkModel.content)
            // The 1/0 isOnline value maps to the switch, and edit() turns the switch back into
            // 1/0.
            switchNeedSubmit.isChecked = homeworkModel.isOnline == 1
            // The subject is fixed while editing: the row stops responding and its arrow is
            // hidden.
            clSubject.isClickable = false
            ivSubject.visibility = View.GONE
            // Clearing before addAll keeps a repeated call from duplicating guids.
            checkedStudentList.clear()
            checkedStudentList.addAll(homeworkModel.studentGuids)
            checkedParentList.clear()
            checkedParentList.addAll(homeworkModel.parentGuids)
            studentIsAllChecked = homeworkModel.isSelectStudents == 1
            parentIsAllChecked = homeworkModel.isSelectParents == 1
            // This must run after the lists and all-checked flags are filled, because it renders
            // the range from them.
            setDecorateRangeText()
            tvStartTime.text = homeworkModel.startTime
            tvEndTime.text = homeworkModel.endTime

        } else {
            // The default subject arrives asynchronously through the subject observer. Only the
            // start time gets a default; the end time stays empty, so the first end-time check
            // compares against this start time and the first start-time check is skipped.
            viewModel.loadSubject()
            tvStartTime.text = TimeUtil.getNowDateForYMDHM()
        }

    }

    override fun onWidgetClick(v: View?) {
        when (v?.id) {
            R.id.tvPublish -> {
                if (isEdit) {
                    edit()
                } else {
                    publish()
                }
            }
            // The current selection is passed along so the range screen can preselect it. Its
            // result returns as EventBus events handled in mainThreadEvent, not through
            // onActivityResult.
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
            R.id.clSubject -> {
                SubjectListActivity.startForResult(this, REQUEST_CODE_SUBJECT)
            }
            R.id.clStartTime -> {
                showDatePickDialog(DateType.TYPE_YMDHM, START_TIME)
            }
            R.id.clEndTime -> {
                showDatePickDialog(DateType.TYPE_YMDHM, END_TIME)
            }
        }
    }


    /**
     * Uses one picker for both fields. startOrEnd decides which TextView receives the chosen time
     * and which other field it is checked against.
     */
    private fun showDatePickDialog(type: DateType, startOrEnd: Int) {
        var dialog = DatePickDialog(this)
        dialog.setStartDate(Date())
        //设置点击外部可关闭dialog
        dialog.setCanceledOnTouchOutside(true)
        dialog.setCancelable(true)
        dialog.setYearLimt(5)
        dialog.setTitle("选择时间")
        dialog.setType(type)
        dialog.setMessageFormat("yyyy-MM-dd HH:mm")
        dialog.setOnChangeListener(null)
        dialog.setOnSureListener(object : OnSureListener {
            override fun onSure(date: Date?, dateStr: String?) {
                // The check runs only if an end time is already shown. For example, picking 10:00
                // with an end of 10:00 gives a difference of 0, checkTime returns false and the
                // start time is rejected; equal times are refused in both directions.
                if (startOrEnd == START_TIME) {//选择开始时间：不能晚于结束时间
                    val endTimeStr = tvEndTime.text.toString()
                    if(endTimeStr.isNotEmpty()) {
                        if (!checkTime(
                                date!!.time,
                                TimeUtil.getDateFromYMDHM(endTimeStr).time
                            )
                        ) {
                            Toast.makeText(this@PublishHomeworkActivity, "开始时间不能晚于结束时间", Toast.LENGTH_SHORT).show()
                            return
                        }
                    }
                    // The text written here is parsed back with getDateFromYMDHM in the other
                    // branch, so the two TimeUtil formats must agree or the comparison breaks.
                    tvStartTime.text = TimeUtil.getYMDHMDatetime(date)
                } else {//选择结束时间：不能早于开始时间
                    val startTimeStr = tvStartTime.text.toString()
                    if(startTimeStr.isNotEmpty()) {
                        if (!checkTime(
                                TimeUtil.getDateFromYMDHM(startTimeStr).time,
                                date!!.time
                            )
                        ) {
                            Toast.makeText(this@PublishHomeworkActivity, "结束时间不能早于开始时间", Toast.LENGTH_SHORT).show()
                            return
                        }
                    }
                    tvEndTime.text = TimeUtil.getYMDHMDatetime(date)
                }
            }
        })
        dialog.setOnDialogCancelListener(object : DatePickDialog.OnDialogCancelListener {
            override fun onCancel() {
                // Cancelling only closes the dialog and leaves both time fields as they were.
                dialog.dismiss()
            }
        })
        dialog.show()
    }

    /**
     * The title must be non-empty, and at least one of files, audio or content text must be
     * present. The request then goes to update() under the model's id.
     */
    fun edit() {
        val fragment = supportFragmentManager.findFragmentByTag(TAG)
        val takePhotoView = fragment as? TakePhotoView
        val fileList = takePhotoView?.getFileList() ?: mutableListOf()
        val audioList = takePhotoView?.getAudioList() ?: mutableListOf()

        if (etvHomeworkName.text.length == 0) {
            Toast.makeText(this, "作业标题不能为空", Toast.LENGTH_SHORT).show()
            return
        }
        // For example, a single photo with empty text passes, while no attachments and no text are
        // rejected.
        if (fileList.isEmpty() && audioList.isEmpty() && etContent.text.toString().isEmpty()) {
            Toast.makeText(this, "作业内容不能为空", Toast.LENGTH_SHORT).show()
            return
        }
        // The arguments are positional, so their order must match the ParamsPublishHomework
        // constructor. Booleans are sent as 1/0 and the school id is narrowed to Int.
        val paramsPublishHomework = ParamsPublishHomework(
            classGuid,
            etContent.text.toString(),
            fileList,
            audioList,
            if (switchNeedSubmit.isChecked) 1 else 0,
            if (parentIsAllChecked) 1 else 0,
            if (studentIsAllChecked) 1 else 0,
            checkedParentList,
            schoolId.toInt(),
            checkedStudentList,
            tvSubject.text.toString(),
            etvHomeworkName.text.toString(),
            tvStartTime.text.toString(),
            tvEndTime.text.toString(),
            homeworkModel.subjectId
        )


        viewModel.update(homeworkModel.id, paramsPublishHomework)
    }

    /**
     * Reads the attachments the same way as edit(), applies only the content rule, and sends a new
     * request carrying the subjectId field.
     */
    fun publish() {
        val fragment = supportFragmentManager.findFragmentByTag(TAG)
        val takePhotoView = fragment as? TakePhotoView
        val fileList = takePhotoView?.getFileList() ?: mutableListOf()
        val audioList = takePhotoView?.getAudioList() ?: mutableListOf()

        if (fileList.isEmpty() && audioList.isEmpty() && etContent.text.toString().isEmpty()) {
            Toast.makeText(this, "作业内容不能为空", Toast.LENGTH_SHORT).show()
            return
        }
        val paramsPublishHomework = ParamsPublishHomework(
            classGuid,
            etContent.text.toString(),
            fileList,
            audioList,
            if (switchNeedSubmit.isChecked) 1 else 0,
            if (parentIsAllChecked) 1 else 0,
            if (studentIsAllChecked) 1 else 0,
            checkedParentList,
            schoolId.toInt(),
            checkedStudentList,
            tvSubject.text.toString(),
            etvHomeworkName.text.toString(),
            tvStartTime.text.toString(),
            tvEndTime.text.toString(),
            subjectId
        )
        viewModel.publish(paramsPublishHomework)
    }

    private fun takePhoto(activity: Activity, requestCode: Int) {
        // Configures the shared ImagePicker singleton for a single image with the camera
        // available, then opens ImageTakeActivity with the caller's request code.
        var option = DefaultImagePickerOption.getInstance()
        option.setPickType(ImagePickerOption.PickType.Image)
            .setShowCamera(true)
            .setMultiMode(false)
            .setSelectMax(1)
        ImagePicker.getInstance().option = option
        activity.startActivityForResult(
            Intent(
                activity,
                ImageTakeActivity::class.java
            ), requestCode
        )
    }

    /**
     * 获取上一个Activity返回回来的值
     */
    override
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result with data is handled. subjectId is assigned even when the name
        // is missing, and it falls back to 0 if the id extra is absent.
        if (resultCode == Activity.RESULT_OK && data != null) {
            when (requestCode) {
                REQUEST_CODE_SUBJECT -> {
                    val subjectName = data.getStringExtra(SubjectListActivity.SUBJECT_NAME)
                    // Taking the id from the result replaces any id set earlier by the subject
                    // LiveData.
                    subjectId = data.getLongExtra(SubjectListActivity.SUBJECT_ID, 0)
                    if (subjectName != null) {
                        tvSubject.setText(subjectName)
                        if (!isEdit) {
                            etvHomeworkName.setText(TimeUtil.getMMddForDate(Date()) + subjectName)
                        }
                    }
                }
            }
        }
    }

    override fun mainThreadEvent(mainEvent: MainEvent<*>) {
        // The data is cast without a check. If it is not a list, list is null, and the matching
        // selection is simply cleared.
        val list = mainEvent.data as? MutableList<DTO>
        when (mainEvent.code) {
            Code.CLASS_PUBLIC_STUDENT_CHANGE -> {
                checkedStudentList.clear()
                studentIsAllChecked = false
                list?.let {
                    // The all-checked flag needs a non-empty list with every entry checked. For
                    // example, with 3 DTOs of which 2 are checked, the flag stays false and 2
                    // guids are stored, so the range shows a count of 2.
                    studentIsAllChecked = it.isNotEmpty() && it.all { it.isChecked }
                    checkedStudentList.addAll(it.filter { it.isChecked }.map { it.acctGuid })
                }
                setDecorateRangeText()
            }
            Code.CLASS_PUBLIC_PARENT_CHANGE -> {
                checkedParentList.clear()
                parentIsAllChecked = false
                list?.let {
                    parentIsAllChecked = it.isNotEmpty() && it.all { it.isChecked }
                    checkedParentList.addAll(it.filter { it.isChecked }.map { it.acctGuid })
                }
                setDecorateRangeText()
            }
            else -> {
            }
        }
    }

    /**
     * An all-checked flag takes priority over the count, and empty parts are dropped. joinToString
     * uses its default ", " separator, so all students plus 2 parents renders as "全部学生, 2名家长".
     */
    private fun setDecorateRangeText() {
        val studentStr =
            if (studentIsAllChecked) "全部学生" else if (checkedStudentList.size == 0) "" else "${checkedStudentList.size}名学生"
        val parentStr =
            if (parentIsAllChecked) "全部家长" else if (checkedParentList.size == 0) "" else "${checkedParentList.size}名家长"
        val range = mutableListOf<String>()
        if (studentStr.isNotBlank()) {
            range.add(studentStr)
        }
        if (parentStr.isNotBlank()) {
            range.add(parentStr)
        }
        tvDecorateRange.text = range.joinToString()
    }

    //结束时间晚于开始时间时返回true
    fun checkTime(startTimeMills: Long, endTimeMills: Long): Boolean {
        // The difference must be strictly positive, so identical times return false.
        return endTimeMills - startTimeMills > 0
    }
}
