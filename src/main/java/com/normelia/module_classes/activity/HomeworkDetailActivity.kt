/*
 * Shows one homework's details, with a teacher layout and a student layout chosen by isTeacher().
 * initData asks the view model for the detail, and the observers in observe() fill the views from
 * its LiveData. Teachers get a ViewPager of status tabs. Students get their own submission, its
 * attachments and a RecyclerView of correction records backed by the shared list. Event-bus codes
 * trigger a fresh fetch, close the screen when this homework is deleted, or store text that the
 * submit button passes on.
 */
package com.normelia.module_classes.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.ChangeBounds
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import androidx.viewpager.widget.ViewPager

import com.alibaba.android.arouter.facade.annotation.Route
import com.normelia.module.common.activity.showTipDialog
import com.normelia.module.common.adapter.CommAdapter
import com.normelia.module.common.adapter.CommPagerAdapter
import com.normelia.module.common.adapter.PhotoGridAdapter
import com.normelia.module.common.adapter.ViewHolder
import com.normelia.module.common.app.Code
import com.normelia.module.common.app.MainEvent
import com.normelia.module.common.base.BaseActivity
import com.normelia.module.common.enums.ScoreEnum
import com.normelia.module.common.fragment.PhotoGridView
import com.normelia.module.common.model.FileUrl
import com.normelia.module.common.model.HomeworkModel
import com.normelia.module.common.model.MsgDataModel
import com.normelia.module.common.utils.ScreenUtil
import com.normelia.module.common.utils.TimeUtil
import com.normelia.module.common.widget.overscroll.OverScrollDecoratorHelper
import com.normelia.module_classes.R
import com.normelia.module_classes.adapter.VoiceAdapter
import com.normelia.module_classes.enums.HomeworkState
import com.normelia.module_classes.enums.HomeworkType
import com.normelia.module_classes.fragment.AudioGridFragment
import com.normelia.module_classes.fragment.AwaitingApprovalFragment
import com.normelia.module_classes.model.AudioFile
import com.normelia.module_classes.model.CorrectModel
import com.normelia.module_classes.viewmodel.HomeworkDetailViewModel

import kotlinx.android.synthetic.main.class_activity_homework_detail.*

@Route(path = "/class/HomeworkDetail")
class HomeworkDetailActivity : BaseActivity<HomeworkDetailViewModel>(), ViewPager.OnPageChangeListener {
    // Reads the extra written by start(); if the intent or the extra is missing, the id is 0.
    val id by lazy { intent?.getLongExtra("key_homework_id", 0) ?: 0 }
    val classGuid by lazy { intent?.getStringExtra("key_class_id") ?: "" }


    private val onlineFragments by lazy {
        mutableListOf<Fragment>(
            AwaitingApprovalFragment.newInstance(HomeworkType.AWAITING_APPROVAL),
            AwaitingApprovalFragment.newInstance(HomeworkType.APPROVED),
            AwaitingApprovalFragment.newInstance(HomeworkType.BACK_TO),
            AwaitingApprovalFragment.newInstance(HomeworkType.UNPAID)
        )
    }
    private val offlineFragments by lazy {
        mutableListOf<Fragment>(
            AwaitingApprovalFragment.newInstance(HomeworkType.UN_VIEW),
            AwaitingApprovalFragment.newInstance(HomeworkType.VIEW)
        )
    }

    // The adapter is built around this same list object, so updates must mutate it in place;
    // assigning a new list to the var would leave the adapter showing the old one.
    var list = mutableListOf<CorrectModel>()
    val adapter by lazy {
        // Binds one correction record per row: score, teacher, time, comment, a photo grid and an
        // audio grid.
        object : CommAdapter<CorrectModel>(this, R.layout.class_item_homework_correct, list) {
            override fun convert(holder: ViewHolder?, t: CorrectModel?, position: Int) {
                super.convert(holder, t, position)
                // If the holder is null nothing is bound; the nested lets only give names to the
                // row's views.
                holder?.getView<TextView>(R.id.tvScore)?.let { tvScore ->
                    holder.getView<TextView>(R.id.tvTeacherName).let { tvTeacherName ->
                        holder.getView<TextView>(R.id.tvTime).let { tvTime ->
                            holder.getView<TextView>(R.id.tvContent).let { tvContent ->
                                holder.getView<RecyclerView>(R.id.rvPhoto).let { rvPhoto ->
                                    holder.getView<ImageView>(R.id.ivMore).let { ivMore ->
                                        holder.getView<RecyclerView>(R.id.rvAudio).let { rvAudio ->
                                            ivMore.visibility = View.GONE
                                            // When the item is null, the row keeps whatever the
                                            // recycled views last showed, apart from ivMore being
                                            // hidden.
                                            t?.let {
                                                tvScore.text = ScoreEnum.getScoreValue(it.grade)
                                                tvTeacherName.text = it.teacherName
                                                tvTime.text = TimeUtil.getMMddHHmmForString(it.correctTime)
                                                tvContent.text = it.comment
                                                // A comment of only whitespace counts as empty and
                                                // hides the text view.
                                                tvContent.visibility = if (it.comment.isNotBlank()) View.VISIBLE else View.GONE
                                                val fileUrls = mutableListOf<FileUrl>()
                                                it.fileUrls.forEach {
                                                    fileUrls.add(it)
                                                }
                                                // Each bound row assigns a new adapter to this
                                                // field, so it holds the adapter of whichever row
                                                // was bound last.
                                                photoAdapter = PhotoGridAdapter(this@HomeworkDetailActivity, fileUrls)
                                                rvPhoto.adapter = photoAdapter
                                                // Three-column grid; with no files the whole photo
                                                // list is hidden.
                                                rvPhoto.layoutManager = GridLayoutManager(this@HomeworkDetailActivity, 3)
                                                rvPhoto.visibility = if (fileUrls.isNotEmpty()) View.VISIBLE else View.GONE

                                                val audioUrls = it.audioUrls
                                                val audioList = mutableListOf<AudioFile>()
                                                audioUrls.forEach {
                                                    // Converts each audio entry into an AudioFile,
                                                    // keeping its guid, name, url and duration.
                                                    audioList.add(AudioFile(it.fileGuid, it.name, it.url, it.audioDuration))
                                                }

                                                // Built with false as its third argument, the same
                                                // flag for every correction row.
                                                audioAdapter = VoiceAdapter(this@HomeworkDetailActivity, audioList, false)
                                                rvAudio.adapter = audioAdapter
                                                rvAudio.layoutManager = GridLayoutManager(this@HomeworkDetailActivity, 3)
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // Like photoAdapter, this is reassigned on every row bind, and only after a row has bound is
    // it initialized.
    lateinit var audioAdapter: VoiceAdapter
    lateinit var photoAdapter: PhotoGridAdapter

    override fun getViewModelClass(): Class<HomeworkDetailViewModel> {
        return HomeworkDetailViewModel::class.java
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        observe()

        // Attaches over-scroll behaviour to the outer scroll view.
        OverScrollDecoratorHelper.setUpOverScroll(scrollView)

        // The activity itself is the click listener; each id is handled in onWidgetClick.
        btnExpanded.setOnClickListener(this)
        tvSubmit.setOnClickListener(this)
        llRecord.setOnClickListener(this)
        clGoodJob.setOnClickListener(this)

        val manager = LinearLayoutManager(this)
        recyclerView.layoutManager = manager
        // The correction list scrolls vertically and shares the list field through adapter.
        recyclerView.adapter = adapter
    }

    private fun observe() {
        // Toggles the detail panel between full height and a 40dp preview, animating the change.
        viewModel.isExpanded.observe(this, Observer {
            val transitionSet = TransitionSet()
            transitionSet.addTransition(ChangeBounds())
            // beginDelayedTransition must run before the layout params change so that ChangeBounds
            // can record the starting bounds and animate toward the new height.
            TransitionManager.beginDelayedTransition(llHomework, transitionSet)
            if (it) {
                val layoutParams = llExpanded.layoutParams
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                // Layout params are set again because editing height alone does not trigger a new
                // layout.
                llExpanded.layoutParams = layoutParams

                tvExpanded.text = getString(R.string.class_collapsed_detail)
                // When expanded, the cover is hidden but still takes space, so the layout does not
                // shift.
                coverView.visibility = View.INVISIBLE
                ivArrow.rotation = 180F
            } else {
                coverView.visibility = View.VISIBLE
                val layoutParams = llExpanded.layoutParams
                // When collapsed, the height is 40dp converted to pixels, and the cover view is
                // shown over the cut-off content.
                layoutParams.height = ScreenUtil.dp2px(40F)
                llExpanded.layoutParams = layoutParams

                tvExpanded.text = getString(R.string.class_expanded_detail)
                ivArrow.rotation = 0F
            }
        })
        // Teacher data: fills the shared header, then builds the status tabs from the state lists.
        viewModel.teacherHomeworkModel.observe(this, Observer {
            setHomeworkDetail(it?.homeworkModel)

            val stateListModel = it!!.homeworkStateListModel
            // isOnline == 1 selects the four online tabs; any other value falls back to the two
            // offline tabs.
            if (it.homeworkModel.isOnline == 1) {
                // Each title pairs a label with the size of its list, so three awaiting items give
                // a first tab ending in " 3".
                val titles by lazy { mutableListOf("待批 ${stateListModel.awaitList.size}", "已批 ${stateListModel.approvedList.size}", "打回 ${stateListModel.repulseList.size}", "未交 ${stateListModel.unpaidList.size}") }
                val pagerAdapter = CommPagerAdapter(supportFragmentManager, onlineFragments, titles)
                viewPager.adapter = pagerAdapter
                // Setting the limit to the tab count keeps every page alive, so switching tabs
                // never recreates a fragment.
                viewPager.offscreenPageLimit= titles.size
                tabLayout.setupWithViewPager(viewPager)
            } else {
                val titles by lazy { mutableListOf("未查看 ${stateListModel.notViewList.size}", "已查看 ${stateListModel.viewList.size}") }
                val pagerAdapter = CommPagerAdapter(supportFragmentManager, offlineFragments, titles)
                viewPager.adapter = pagerAdapter
                viewPager.offscreenPageLimit= titles.size
                tabLayout.setupWithViewPager(viewPager)
            }
            // Page selection reaches onPageSelected below.
            viewPager.addOnPageChangeListener(this)
        })
        // Student data: fills the header, then the student's own submission and its corrections.
        viewModel.studentHomeworkModel.observe(this, Observer {
            setHomeworkDetail(it?.homeworkModel)
            // Elvis binds tighter than ==, so a null or zero feedBackId becomes 0 and compares
            // equal to 0L; a submission with id 7 shows the frame.
            flNewSubmit.visibility = if (it?.submitHomeworkModel?.feedBackId ?: 0 == 0L) View.GONE else View.VISIBLE
            // The same check picks the label: no feedback id means a first submission, otherwise a
            // correction.
            tvSubmit.text = if (it?.submitHomeworkModel?.feedBackId ?: 0 == 0L) "提交作业" else "订正作业"
            // The button needs both a homework that allows submission and a state other than
            // APPROVED; a null state goes through getHomeworkState unchanged.
            tvSubmit.visibility = if (it?.homeworkModel?.submit == true && HomeworkState.getHomeworkState(it?.submitHomeworkModel?.state) != HomeworkState.APPROVED) View.VISIBLE else View.GONE
            // Good-job entry needs a non-zero feedback id and online homework; offline homework or
            // no submission hides it.
            clGoodJob.visibility = if (it?.submitHomeworkModel?.feedBackId ?: 0 != 0L && it?.homeworkModel?.isOnline == 1) View.VISIBLE else View.GONE

            it?.submitHomeworkModel?.let { model ->
                tvName.text = model.userName
                tvSubmitContent.text = model.content
                tvSubmitContent.visibility = if (model.content.isEmpty()) View.GONE else View.VISIBLE
                // A grade of 0 hides the score image, but a resource is still set for that grade.
                ivScore.visibility = if (model.grade == 0) View.GONE else View.VISIBLE
                ivScore.setImageResource(ScoreEnum.getResource(model.grade))
                llRecord.visibility = if (model.flag) View.VISIBLE else View.GONE
                // Combines the last state label with the modification time formatted as month,
                // day, hour and minute.
                tvSubmitTime.text = "${model.lastState}于${TimeUtil.getMMddHHmmForString(model.gmtModified)}"


                // Only the two correction states show the notice. Each one shows one of llSubmit
                // and llUnSubmit; other states hide the notice and leave those two as they were.
                when (HomeworkState.getHomeworkState(model.state)) {
                    HomeworkState.CORRECTION -> {
                        flNotice.visibility = View.VISIBLE
                        llSubmit.visibility = View.VISIBLE
                        llUnSubmit.visibility = View.GONE

                    }
                    HomeworkState.NO_CORRECTION -> {
                        flNotice.visibility = View.VISIBLE
                        llSubmit.visibility = View.GONE
                        llUnSubmit.visibility = View.VISIBLE
                    }
                    else -> {
                        flNotice.visibility = View.GONE
                    }
                }



                val fileUrls = arrayListOf<FileUrl>()
                model.attachFileVOList.forEach {
                    fileUrls.add(it)
                }
                // replace swaps out any earlier grid in the container, so a repeated emission does
                // not stack fragments.
                supportFragmentManager.beginTransaction().replace(R.id.flSubmitAttach, PhotoGridView.newInstance(fileUrls)).commit()


                val audioList = model.audioList
                val audioFileList = arrayListOf<AudioFile>()
                audioList.forEach {
                    audioFileList.add(AudioFile(it.fileGuid, it.name, it.url, it.audioDuration))
                }
                supportFragmentManager.beginTransaction().replace(R.id.flSubmitAudio, AudioGridFragment.newInstance(audioFileList)).commit()
                // The audio container is hidden when the submission has no audio.
                flSubmitAudio.visibility = if (audioFileList.isEmpty()) View.GONE else View.VISIBLE
                // Refills the adapter's own list in place, then redraws; with no corrections the
                // list view is hidden.
                list.clear()
                val correctList = model.correctList
                list.addAll(correctList)
                adapter.notifyDataSetChanged()
                recyclerView.visibility = if (list.isNotEmpty()) View.VISIBLE else View.GONE
            }

        })
    }

    // Fills the header shared by both roles; with a null model, no view is changed.
    private fun setHomeworkDetail(homeworkModel: HomeworkModel?) {
        homeworkModel?.let {
            flBody.visibility = View.VISIBLE
            // The bottom bar only shows for a student viewing online homework.
            flBottom.visibility = if (!isTeacher() && it.isOnline == 1) View.VISIBLE else View.GONE
            if (isTeacher()) {
                llContentTeacher.visibility = View.VISIBLE
                llContentStudent.visibility = View.GONE
            } else {
                llContentTeacher.visibility = View.GONE
                llContentStudent.visibility = View.VISIBLE
            }
            clGoodJob.visibility=if(it.isOnline==1)View.VISIBLE else View.GONE

            tvDay.text = TimeUtil.getDayFromString(it.sendTime)
            tvMonth.text = TimeUtil.getMonthFromString(it.sendTime)
            tvSubjects.text = it.title
            tvTeacherName.text = it.teacherName
            tvTime.text = TimeUtil.getMMddForString(it.sendTime)

            tvContent.text = it.content
            tvContent.visibility = if (it.content.isBlank()) View.GONE else View.VISIBLE
            // With 12 of 30 submitted, the text reads "12/30" and the bar gets max 30 and progress
            // 12.
            tvProgress.text = "${it.submitCount}/${it.totalCount}"
            progressBar.max = it.totalCount
            progressBar.progress = it.submitCount
            tvClassName.text = it.className
            tvObject.text = it.sendObject

            // A count of zero hides the number; otherwise the count is followed by a suffix.
            tvGoodJobNum.visibility=if(it.goodHomeWorkCount==0) View.GONE else View.VISIBLE
            tvGoodJobNum.text=it.goodHomeWorkCount.toString()+"人"


            val fileUrls = arrayListOf<FileUrl>()
            it.fileUrls.forEach {
                fileUrls.add(it)
            }
            // Attachment photos and audio each go into their own container, replacing earlier
            // fragments.
            supportFragmentManager.beginTransaction().replace(R.id.flAttach, PhotoGridView.newInstance(fileUrls)).commit()


            val audioList = arrayListOf<AudioFile>()
            it.audioUrls.forEach { model ->
                audioList.add(AudioFile(model.fileGuid, model.name, model.url, model.audioDuration))
            }
            supportFragmentManager.beginTransaction().replace(R.id.flAudio, AudioGridFragment.newInstance(audioList)).commit()

        }
    }

    override fun initLayout(): Int {
        return R.layout.class_activity_homework_detail
    }

    // Sets the title, then starts the fetch whose result arrives in the observers.
    override fun initData() {
        setTitle("作业详情")
        getHomeworkDetail()
    }

    // Teachers fetch with the class guid as well; students fetch by homework id only. Both
    // branches run again after the refresh events below.
    fun getHomeworkDetail() {
        if (isTeacher()) {
            viewModel.getHomeworkDetail(id, classGuid)
        } else {
            viewModel.getStudentHomeworkDetail(id)
        }
    }

    // Opting in makes mainThreadEvent receive bus events.
    override fun useEventBus(): Boolean {
        return true
    }

    // Starts empty and is only filled by CLASS_HOMEWORK_CONTENT_UPDATE; it is passed on when the
    // submit button opens SubmitHomeworkActivity.
    var homeworkContent = ""

    override fun onWidgetClick(v: View?) {
        when (v?.id) {
            R.id.btnExpanded -> {
                // Only flips the view model state; the isExpanded observer does the layout change.
                viewModel.toggleHomeworkDetail()
            }
            R.id.tvSubmit -> {
                SubmitHomeworkActivity.start(this, id, homeworkContent)
            }
            R.id.tvCorrect -> {
            }
            R.id.llRecord -> {
                StudentSubmitRecordActivity.start(this, id)
            }
            R.id.clGoodJob -> {//好作业
                GoodHomeworkActivity.start(this,id)
            }
        }
    }


    // Submission, correction, status change and update events all reload the whole detail.
    override fun mainThreadEvent(mainEvent: MainEvent<*>) {
        super.mainThreadEvent(mainEvent)
        when (mainEvent.code) {
            Code.CLASS_SUBMIT_HOMEWORK -> {
                getHomeworkDetail()
            }
            Code.CLASS_CORRECT_SUCCESS -> {
                getHomeworkDetail()
            }
            Code.IM_CUSTOM_MSG_HOMEWORK_STATUS_CHANGE -> {
                getHomeworkDetail()
            }
            Code.IM_CUSTOM_MSG_HOMEWORK_UPDATE -> {
                getHomeworkDetail()
            }
            Code.IM_CUSTOM_MSG_HOMEWORK_DELETE -> {
                val data = mainEvent.data as? MsgDataModel
                // Only a deletion of this homework id counts; closing the dialog finishes the
                // activity. A missing or wrong-typed payload gives null, which never equals id.
                if (data?.deleteId == id)
                    showTipDialog(this, "当前作业已被老师删除") { finish() }
            }
            Code.CLASS_HOMEWORK_CONTENT_UPDATE->{
                // A payload that is not a String resets the stored content to empty.
                homeworkContent = mainEvent.data as? String ?: ""
            }
            else -> {
            }
        }
    }

    companion object {
        /**
         * Extra keys must match the ones read by id and classGuid.
         */
        fun start(context: Context, homeworkId: Long, classGuid: String) {
            val intent = Intent(context, HomeworkDetailActivity::class.java)
            intent.putExtra("key_homework_id", homeworkId)
            intent.putExtra("key_class_id", classGuid)
            context.startActivity(intent)
        }
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    // Passes the newly selected index to the pager's resetHeight.
    override fun onPageSelected(position: Int) {
        viewPager.resetHeight(position)
    }
}
