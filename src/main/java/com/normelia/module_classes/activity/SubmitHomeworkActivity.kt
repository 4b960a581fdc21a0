/*
 * Screen for submitting one homework, opened through start with the homework id and any draft
 * text. It hosts a TakePhotoView fragment for photos and audio next to the etContent text box. A
 * tap on tvSubmit collects text, files and audio, rejects the case where all three are empty, and
 * passes a HomeworkSubmitModel to the view model. Only a true value from submitSuccess shows the
 * prompt and posts a CLASS_SUBMIT_HOMEWORK event. Leaving through the toolbar or the back key
 * posts the current text as CLASS_HOMEWORK_CONTENT_UPDATE, so the caller can keep the draft.
 */
package com.normelia.module_classes.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.lifecycle.Observer

import com.normelia.module.common.app.Code
import com.normelia.module.common.app.MainEvent
import com.normelia.module.common.base.BaseActivity
import com.normelia.module_classes.R
import com.normelia.module_classes.fragment.TakePhotoView
import com.normelia.module_classes.model.HomeworkSubmitModel
import com.normelia.module_classes.viewmodel.SubmitHomeworkViewModel

import kotlinx.android.synthetic.main.class_activity_submit_homework.*

import org.greenrobot.eventbus.EventBus

/**
 * <pre>
 *     desc   : 提交作业
 * </pre>
 */
class SubmitHomeworkActivity : BaseActivity<SubmitHomeworkViewModel>() {

    companion object {
        const val ID = "id"
        const val HOMEWORK_CONTENT = "key_homework_content"
        const val TAG = "takePhoto"
        /**
         * The two extras written here are the ones read back lazily by id and homeworkContent.
         */
        fun start(context: Context, id: Long, homeworkContent: String) {
            val intent = Intent(context, SubmitHomeworkActivity::class.java)
            intent.putExtra(ID, id)
            intent.putExtra(HOMEWORK_CONTENT, homeworkContent)
            context.startActivity(intent)
        }
    }

    override fun getViewModelClass(): Class<SubmitHomeworkViewModel> {
        return SubmitHomeworkViewModel::class.java
    }

    override fun initLayout(): Int {
        return R.layout.class_activity_submit_homework
    }

    /**
     * A null intent or a missing extra gives 0, and lazy reads the value on first use, after the
     * intent is set.
     */
    val id: Long by lazy { intent?.getLongExtra(ID, 0) ?: 0 }
    val homeworkContent by lazy { intent?.getStringExtra(HOMEWORK_CONTENT) ?: "" }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        observe()
        supportFragmentManager.beginTransaction()
                .replace(R.id.flPhoto, TakePhotoView.newInstance(showAudio = true), TAG)
                .commit()
        tvSubmit.setOnClickListener(this)
        // Hand the unsent text back to the caller before leaving
        toolbar?.setNavigationOnClickListener {
            EventBus.getDefault().post(MainEvent(Code.CLASS_HOMEWORK_CONTENT_UPDATE, etContent.text.toString()))
            finish()
        }
    }

    override fun onBackPressed() {
        // The toolbar handler calls finish() directly and does not go through here, so each exit
        // path posts the draft only once.
        EventBus.getDefault().post(MainEvent(Code.CLASS_HOMEWORK_CONTENT_UPDATE, etContent.text.toString()))
        super.onBackPressed()
    }

    private fun observe() {
        viewModel.submitSuccess.observe(this, Observer {
            if (it) {
                showSuccessPrompt("提交成功", true)
                EventBus.getDefault().post(MainEvent<Any>(code = Code.CLASS_SUBMIT_HOMEWORK))
            }
        })
    }

    override fun initData() {
        etContent.setText(homeworkContent)
        // This puts the cursor after the restored text, e.g. at 12 for a 12-character draft.
        etContent.setSelection(etContent.text.length)
        title = "提交作业"
    }

    override fun onWidgetClick(v: View?) {
        super.onWidgetClick(v)
        when (v?.id) {
            R.id.tvSubmit -> {
                // The as? cast gives null if no fragment has this tag, and both lists then fall
                // back to empty.
                val takePhotoView = supportFragmentManager.findFragmentByTag(TAG) as? TakePhotoView
                val fileList = takePhotoView?.getFileList() ?: arrayListOf()
                val audioList = takePhotoView?.getAudioList() ?: arrayListOf()
                // The submit is refused only when all three are empty: empty text with one photo
                // passes. Text made only of spaces is not empty, so it also passes.
                if (etContent.text.toString().isEmpty() && fileList.isEmpty() && audioList.isEmpty()) {
                    Toast.makeText(this, "作业详情不能为空", Toast.LENGTH_SHORT).show()
                    return
                }
                // homeWorkId is 0 here if the activity was started without the ID extra.
                val submitModel = HomeworkSubmitModel(content = etContent.text.toString(), attachFileDTOList = fileList,
                        audioList = audioList, homeWorkId = id)
                viewModel.submitHomework(submitModel)
            }
        }
    }

}
