/*
 * Shows one student's submission for a homework: the header fields, photo and audio attachments,
 * and the list of teacher corrections. All of these are redrawn from the view model's
 * personalHomeworkModel LiveData. start puts the homework id, user guid and title into the Intent,
 * the lazy properties read them back, and initData asks the view model for the detail. The
 * observer fills the views, replaces the two attachment fragments, sets canDo and refills the
 * shared list behind the corrections adapter. showBottom then deletes or edits a correction by its
 * index in that same list. A deletion, a correction success or an IM homework event each trigger a
 * fresh getPersonalHomeworkDetail call.
 */
package com.normelia.module_classes.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast

import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.facade.annotation.Route
import com.normelia.module.common.activity.showBottomPop
import com.normelia.module.common.activity.showTextDialog
import com.normelia.module.common.adapter.CommAdapter
import com.normelia.module.common.adapter.PhotoGridAdapter
import com.normelia.module.common.adapter.ViewHolder
import com.normelia.module.common.app.Code
import com.normelia.module.common.app.MainEvent
import com.normelia.module.common.base.BaseActivity
import com.normelia.module.common.enums.ScoreEnum
import com.normelia.module.common.model.FileUrl
import com.normelia.module.common.utils.TimeUtil
import com.normelia.module.common.widget.overscroll.OverScrollDecoratorHelper
import com.normelia.module_classes.R
import com.normelia.module_classes.adapter.VoiceAdapter
import com.normelia.module_classes.enums.HomeworkState
import com.normelia.module_classes.fragment.AudioGridFragment
import com.normelia.module_classes.fragment.CorrectPhotoGridView
import com.normelia.module_classes.model.AudioFile
import com.normelia.module_classes.model.CorrectModel
import com.normelia.module_classes.viewmodel.PersonalHomeworkDetailViewModel

/**
 * A launch through this route gets only the extras its caller supplies, so that caller must use
 * the same keys that start writes.
 */
@Route(path = "/class/PersonalHomeworkDetail")
class PersonalHomeworkDetailActivity : BaseActivity<PersonalHomeworkDetailViewModel>() {
    companion object {
        /**
         * Tag for the CorrectPhotoGridView fragment in flAttach; onWidgetClick looks the fragment
         * up by this tag to collect its paths.
         */
        const val TAG = "tag"
        const val KEY_NAME = "key_name"
        /**
         * The three extra keys written here must match those read by homeworkId, guid and name
         * below, or the screen requests detail for id 0 and an empty guid.
         */
        fun start(context: Context, homeworkId: Long, guid: String, name: String) {
            val intent = Intent(context, PersonalHomeworkDetailActivity::class.java)
            intent.putExtra("key_homework_id", homeworkId)
            intent.putExtra("key_user_guid", guid)
            intent.putExtra("key_homework_title", name)
            context.startActivity(intent)
        }
    }

    /**
     * Read once on first access; a missing extra or null intent yields 0L, which is still sent to
     * the view model.
     */
    val homeworkId by lazy {
        intent?.getLongExtra("key_homework_id", 0L) ?: 0L
    }

    val guid by lazy {
        intent?.getStringExtra("key_user_guid") ?: ""
    }

    /**
     * Shared by the adapter, the observer and showBottom. The observer clears and refills it in
     * place, so the adapter keeps the same list reference, and showBottom indexes it by row
     * position.
     */
    var list = mutableListOf<CorrectModel>()
    /**
     * Reassigned on every row bind, so each of these two fields holds only the adapter of the row
     * bound most recently.
     */
    lateinit var photoAdapter: PhotoGridAdapter
    lateinit var audioAdapter: VoiceAdapter
    /**
     * False until the first model arrives; rows bound before then hide their more button.
     */
    var canDo = false
    val adapter: CommAdapter<CorrectModel> by lazy {
        object : CommAdapter<CorrectModel>(
            this,
            R.layout.class_item_homework_correct,
            list
        ) {
            /**
             * Every field write is guarded by item?, so a null item leaves the recycled row's old
             * values in place.
             */
            override fun convert(holder: ViewHolder?, item: CorrectModel?, position: Int) {
                super.convert(holder, item, position)
                holder?.apply {
                    val tvScore = getView<TextView>(R.id.tvScore).apply {
                        item?.apply {
                            text = ScoreEnum.getScoreValue(grade)
                        }
                    }
                    getView<TextView>(R.id.tvTeacherName).apply {
                        item?.apply {
                            text = teacherName
                        }
                    }
                    getView<TextView>(R.id.tvTime).apply {
                        item?.apply {
                            text =
                                TimeUtil.getMMddHHmmForString(correctTime)
                        }
                    }
                    val tvContent = getView<TextView>(R.id.tvContent).apply {
                        item?.apply {
                            text = comment
                            // isNotBlank hides a comment made only of whitespace as well as an
                            // empty one.
                            visibility =
                                if (comment.isNotBlank()) View.VISIBLE else View.GONE
                        }
                    }
                    getView<RecyclerView>(R.id.rvPhoto).also { photoRecyclerView ->
                        item?.also { correctModel ->
                            val photoList = ArrayList<FileUrl>()
                            for (fileUrl in correctModel.fileUrls) {
                                photoList.add(fileUrl)
                            }
                            // A new adapter and grid of 3 columns is built on each bind, so a
                            // recycled row never shows another row's photos.
                            photoAdapter = PhotoGridAdapter(this@PersonalHomeworkDetailActivity, photoList)
                            photoRecyclerView.adapter = photoAdapter
                            photoRecyclerView.layoutManager = GridLayoutManager(this@PersonalHomeworkDetailActivity, 3)
                            photoRecyclerView.visibility =
                                if (photoList.isNotEmpty()) View.VISIBLE else View.GONE
                        }
                    }

                    val ivMore = getView<ImageView>(R.id.ivMore).apply {
                        // canDo is read at bind time; the observer updates it before
                        // notifyDataSetChanged, so the rebind picks up the new value.
                        visibility = if (canDo) {
                            View.VISIBLE
                        } else {
                            View.GONE
                        }
                    }

                    getView<RecyclerView>(R.id.rvAudio).also { audioRecyclerView ->
                        item?.also { correctModel ->
                            val audios = ArrayList<AudioFile>()
                            // Each server file entry is copied into an AudioFile with its guid,
                            // name, url and duration, in the same order.
                            for (fileUrl in correctModel.audioUrls) {
                                audios.add(
                                    AudioFile(
                                        fileUrl.fileGuid,
                                        fileUrl.name,
                                        fileUrl.url,
                                        fileUrl.audioDuration
                                    )
                                )
                            }
                            audioAdapter = VoiceAdapter(this@PersonalHomeworkDetailActivity, audios, false)
                            audioRecyclerView.adapter = audioAdapter
                            audioRecyclerView.layoutManager = GridLayoutManager(this@PersonalHomeworkDetailActivity, 3)
                        }
                    }
                    // The bind-time position is captured here; showBottom checks it against the
                    // list size before use.
                    ivMore.setOnClickListener {
                        showBottom(position)
                    }
                }
            }
        }
    }

    override fun getViewModelClass(): Class<PersonalHomeworkDetailViewModel> {
        return PersonalHomeworkDetailViewModel::class.java
    }

    override fun initLayout(): Int {
        return R.layout.class_activity_personal_homework_detail
    }

    /**
     * observe() is registered before the adapter is attached, but nothing is drawn until the
     * request in initData returns data.
     */
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        OverScrollDecoratorHelper.setUpOverScroll(findViewById<NestedScrollView>(R.id.scrollView))
        findViewById<TextView>(R.id.tvCorrect).setOnClickListener(this)
        observe()
        val linearLayoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = linearLayoutManager
        }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        findViewById<LinearLayout>(R.id.llRecord).setOnClickListener(this)
    }

    private fun observe() {
        viewModel.personalHomeworkModel.observe(this, Observer {
            it?.also { personalHomeworkModel ->
                canDo = personalHomeworkModel.isLoginBy
                findViewById<TextView>(R.id.tvCorrect).visibility =
                    if (personalHomeworkModel.isLoginBy) View.VISIBLE else View.GONE
                findViewById<LinearLayout>(R.id.llStudent).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvTitle).text = personalHomeworkModel.title
                findViewById<TextView>(R.id.tvName).text = personalHomeworkModel.userName
                findViewById<TextView>(R.id.tvTime).text =
                    TimeUtil.getMMddHHmmForString(personalHomeworkModel.gmtModified)
                // A grade of 0 or less hides the score image, though its resource is still set
                // from ScoreEnum.
                findViewById<ImageView>(R.id.ivScore).visibility =
                    if (personalHomeworkModel.grade > 0) View.VISIBLE else View.GONE
                findViewById<ImageView>(R.id.ivScore)
                    .setImageResource(ScoreEnum.getResource(personalHomeworkModel.grade))
                findViewById<TextView>(R.id.tvContent).text = personalHomeworkModel.content
                findViewById<TextView>(R.id.tvContent).visibility =
                    if (personalHomeworkModel.content.isNotEmpty()) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                // NO_CORRECTION shows the notice with the unsubmitted panel, CORRECTION shows it
                // with the submitted panel, and any other state hides the whole notice frame.
                when (HomeworkState.getHomeworkState(personalHomeworkModel.state)) {
                    HomeworkState.NO_CORRECTION -> {
                        findViewById<FrameLayout>(R.id.flNotice).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.llUnSubmit).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.llSubmit).visibility = View.GONE
                    }
                    HomeworkState.CORRECTION -> {
                        findViewById<FrameLayout>(R.id.flNotice).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.llUnSubmit).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.llSubmit).visibility = View.VISIBLE
                    }
                    else -> {
                        findViewById<FrameLayout>(R.id.flNotice).apply {
                            visibility = View.GONE
                        }
                    }
                }
                val photoList = ArrayList<FileUrl>()
                for (fileUrl in personalHomeworkModel.attachFileVOList) {
                    photoList.add(fileUrl)
                }
                // replace swaps out the previous fragment on each emission. The TAG lets
                // onWidgetClick find this fragment later, and isLoginBy is passed on to it.
                supportFragmentManager.beginTransaction()
                    .replace(
                        R.id.flAttach,
                        CorrectPhotoGridView.newInstance(photoList, personalHomeworkModel.isLoginBy),
                        TAG
                    )
                    .commit()

                val audios = ArrayList<AudioFile>()
                for (fileUrl in personalHomeworkModel.audioList) {
                    audios.add(
                        AudioFile(
                            fileUrl.fileGuid,
                            fileUrl.name,
                            fileUrl.url,
                            fileUrl.audioDuration
                        )
                    )
                }

                // Added without a tag, so nothing looks this fragment up afterwards.
                supportFragmentManager.beginTransaction()
                    .replace(
                        R.id.flAudioAttach,
                        AudioGridFragment.newInstance(audios)
                    )
                    .commit()
                // The container hides when there is no audio, but the fragment is still replaced
                // with an empty list.
                findViewById<FrameLayout>(R.id.flAudioAttach).visibility = if (audios.isEmpty()) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
                // The flag decides whether the submission record entry is shown.
                findViewById<LinearLayout>(R.id.llRecord).visibility =
                    if (personalHomeworkModel.flag) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
            }

            // Runs even when the emitted model is null. In that case the list ends up empty and
            // the recycler is hidden.
            list.clear()
            if (it != null) {
                it.correctList?.run {
                    list.addAll(this)
                }
            }
            adapter.notifyDataSetChanged()
            // The list is never null here, so this acts as an isEmpty check.
            if (list.isNullOrEmpty()) {
                findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
            } else {
                findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
            }
        })

        // Every deleteCount emission shows a toast and refetches, which redraws the list without
        // the deleted correction.
        viewModel.deleteCount.observe(this, Observer {
            Toast.makeText(this, "删除成功", Toast.LENGTH_SHORT).show()
            viewModel.getPersonalHomeworkDetail(homeworkId, guid)
        })
    }

    override fun initData() {
        viewModel.getPersonalHomeworkDetail(homeworkId, guid)
        // The activity title comes from the key_homework_title extra, or an empty string when it
        // is missing.
        title = name
    }

    /**
     * Inflated once and reused by every popup. Its three listeners are set again on each
     * showBottom call so that they capture the current position.
     */
    val popupView: View by lazy {
        View.inflate(this, R.layout.class_correct_more_option_item, null)
    }

    val tvDelete by lazy {
        popupView.findViewById<TextView>(R.id.tvDelete)
    }

    val name by lazy {
        intent?.getStringExtra("key_homework_title") ?: ""
    }
    val tvEdit by lazy {
        popupView.findViewById<TextView>(R.id.tvEdit)
    }
    val tvCancel by lazy {
        popupView.findViewById<TextView>(R.id.tvCancel)
    }
    lateinit var popupWindow: PopupWindow
    /**
     * showBottomPop returns a new window each time, and the field keeps the latest one so the
     * listeners below can dismiss it.
     */
    fun showBottom(position: Int) {
        popupWindow = showBottomPop(this, popupView)
        tvDelete.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                popupWindow.dismiss()
                showTextDialog(this@PersonalHomeworkDetailActivity, "是否确认删除评语!") {
                    // The list may have been refetched and shrunk since the row was bound, so an
                    // out-of-range position skips the delete.
                    if (list.size > position) {
                        viewModel.deleteCorrect(list[position].id)
                    }
                }
            }
        })
        tvEdit.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                popupWindow.dismiss()
                if (list.size > position) {
                    // Opens the editor for the correction at this position. It passes feedBackId
                    // or 0 when unset, an empty path list and isEdit = true.
                    CorrectHomeworkActivity.start(
                        this@PersonalHomeworkDetailActivity,
                        "编辑评语",
                        homeworkId,
                        guid,
                        viewModel.feedBackId.value ?: 0,
                        ArrayList(),
                        isEdit = true,
                        correctModel = list[position]
                    )
                }

            }
        })
        tvCancel.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                popupWindow.dismiss()
            }
        })
    }

    /**
     * Receives clicks for tvCorrect and llRecord, whose listeners were set to this activity in
     * initView.
     */
    override fun onWidgetClick(v: View?) {
        when (v?.id) {
            R.id.tvCorrect -> {
                val fragment =
                    supportFragmentManager.findFragmentByTag(TAG) as? CorrectPhotoGridView
                // If no fragment holds the tag or it is of another type, the cast gives null and
                // an empty path list is passed on.
                val pathList = fragment?.getPathList() ?: arrayListOf()
                // The screen title is the correction prefix joined with the homework title
                // currently displayed.
                CorrectHomeworkActivity.start(
                    this,
                    "批改${findViewById<TextView>(R.id.tvTitle).text}",
                    homeworkId,
                    guid,
                    viewModel.feedBackId.value ?: 0,
                    pathList
                )
            }
            R.id.llRecord -> {
                StudentSubmitRecordActivity.start(this, homeworkId, guid)
            }
        }
    }

    /**
     * A successful correction and both IM homework events reload the same detail, so the header
     * and corrections reflect the server.
     */
    override fun mainThreadEvent(mainEvent: MainEvent<*>) {
        super.mainThreadEvent(mainEvent)
        when (mainEvent.code) {
            Code.CLASS_CORRECT_SUCCESS -> {
                viewModel.getPersonalHomeworkDetail(homeworkId, guid)
            }

            Code.IM_CUSTOM_MSG_HOMEWORK_UPDATE, Code.IM_CUSTOM_MSG_HOMEWORK_STATUS_CHANGE -> {
                viewModel.getPersonalHomeworkDetail(homeworkId, guid)
            }
            else -> {
            }
        }
    }

    override fun useEventBus(): Boolean {
        return true
    }
}
