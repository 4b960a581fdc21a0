/*
 * Shows a class's homework as a paged list with pull-to-refresh, load-more and a role-dependent
 * pair of tabs, and lets a teacher edit or delete an entry from a bottom popup. getHomeworkList
 * sets pageIndex and asks the view model for that page. The homeworkModel observer clears the
 * shared list when pageIndex is 1, then appends the page and notifies the adapter. Before each
 * append, updateShowTimeItem records in timedItems which items start a new day, and the row binder
 * reads that set to show a date header. Event-bus messages reload page one, switch tabs, or insert
 * a newly created homework at the top.
 */
package com.normelia.module_classes.fragment

import android.os.Bundle
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.normelia.module.common.activity.showBottomPop
import com.normelia.module.common.activity.showTextDialog
import com.normelia.module.common.adapter.CommAdapter
import com.normelia.module.common.adapter.PhotoGridAdapter
import com.normelia.module.common.adapter.ViewHolder
import com.normelia.module.common.app.Code
import com.normelia.module.common.app.MainEvent
import com.normelia.module.common.base.BaseFragment
import com.normelia.module.common.emptyView.ICallback
import com.normelia.module.common.model.FileUrl
import com.normelia.module.common.model.HomeworkModel
import com.normelia.module.common.model.MsgDataModel
import com.normelia.module.common.utils.TimeUtil
import com.normelia.module.common.widget.LoadMoreFootView
import com.normelia.module_classes.R
import com.normelia.module_classes.activity.HomeworkDetailActivity
import com.normelia.module_classes.activity.PublishHomeworkActivity
import com.normelia.module_classes.adapter.VoiceAdapter
import com.normelia.module_classes.model.AudioFile
import com.normelia.module_classes.viewmodel.OnlineHomeworkViewModel
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView

import kotlinx.android.synthetic.main.class_fragment_homework.*
import org.jetbrains.anko.setTextColorResource

/**
 * Implements LoadMoreListener so that the footer set up in initView calls onLoadMore when the list
 * is scrolled to its end.
 */
class HomeworkFragment : BaseFragment<OnlineHomeworkViewModel>(), SwipeMenuRecyclerView.LoadMoreListener {

    companion object {
        const val CLASS_GUID = "class_guid"
        const val SCHOOL_ID = "school_id"

        /**
         * The values stored here are read back lazily by classGuid and schoolId.
         */
        fun newInstance(classGuid: String, schoolId: Long): HomeworkFragment {
            return HomeworkFragment().apply {
                arguments = Bundle().apply {
                    putString(CLASS_GUID, classGuid)
                    putLong(SCHOOL_ID, schoolId)
                }
            }
        }
    }

    /**
     * Requests the next page; getHomeworkList(false) increments pageIndex before calling the view
     * model.
     */
    override fun onLoadMore() {
        getHomeworkList(false)
    }


    /**
     * Falls back to an empty string when the fragment has no arguments; it is passed to the
     * teacher list request and to both detail screens.
     */
    private val classGuid: String by lazy {
        return@lazy arguments?.getString(CLASS_GUID) ?: ""
    }

    /**
     * getLong yields 0 for a missing key; the value is only forwarded to PublishHomeworkActivity.
     */
    private val schoolId: Long by lazy {
        return@lazy arguments?.getLong(SCHOOL_ID) ?: 0L
    }

    lateinit var popupWindow: PopupWindow
    /**
     * True while the "all" radio button is checked; getHomeworkList and the row labels both branch
     * on it through isAll().
     */
    var isSelectAll: Boolean = false

    /**
     * The last item that received a date header, kept across pages so that the first item of a
     * later page is compared with it rather than always given a header.
     */
    private var lastShowTimeItem: HomeworkModel? = null
    /**
     * These two are reassigned on every row bind, so they refer to the adapters of whichever row
     * was bound last.
     */
    lateinit var audioAdapter: VoiceAdapter
    lateinit var photoAdapter: PhotoGridAdapter

    /**
     * Backing list shared with the adapter; the observer and the create event mutate it and then
     * call notifyDataSetChanged.
     */
    private var list: MutableList<HomeworkModel> = mutableListOf()
    private val adapter by lazy {
        object : CommAdapter<HomeworkModel>(context, R.layout.class_item_homework, list) {
            override fun convert(holder: ViewHolder?, item: HomeworkModel?, position: Int) {
                super.convert(holder, item, position)
                holder?.run {
                    val ivMore = getView<ImageView>(R.id.ivMore)
                    val tvTip = getView<TextView>(R.id.tvTip)
                    val tvDay = getView<TextView>(R.id.tvDay)
                    val tvMonth = getView<TextView>(R.id.tvMonth)
                    val tvSubjects = getView<TextView>(R.id.tvSubjects)
                    val tvTeacherName = getView<TextView>(R.id.tvTeacherName)
                    val tvTime = getView<TextView>(R.id.tvTime)
                    val tvContent = getView<TextView>(R.id.tvContent)
                    val tvProgress = getView<TextView>(R.id.tvProgress)
                    val progressBar = getView<ProgressBar>(R.id.progressBar)
                    val tvClassName = getView<TextView>(R.id.tvClassName)
                    val tvObject = getView<TextView>(R.id.tvObject)
                    val rvPhoto = getView<RecyclerView>(R.id.rvPhoto)
                    val tvCorrect = getView<TextView>(R.id.tvCorrect)
                    val llProgress = getView<LinearLayout>(R.id.llProgress)
                    val llObject = getView<LinearLayout>(R.id.llObject)
                    val rvAudio = getView<RecyclerView>(R.id.rvAudio)
                    val llHomework = getView<LinearLayout>(R.id.llHomework)

                    // The recipient row is shown only when isTeacher() is true.
                    llObject.visibility = if (isTeacher()) View.VISIBLE else View.GONE

                    item?.run {
                        // The date header appears only for items whose id updateShowTimeItem
                        // placed in timedItems.
                        tvTip.visibility = if (needShowTime(this)) View.VISIBLE else View.GONE
                        tvTip.text =
                            "${TimeUtil.getYMDForString(sendTime)} ${TimeUtil.getWeekOfString(sendTime)}"

                        tvDay.text = TimeUtil.getDayFromString(sendTime)
                        tvMonth.text = TimeUtil.getMonthFromString(sendTime)
                        tvSubjects.text = title
                        tvTeacherName.text = teacherName
                        tvTime.text = TimeUtil.getHHmmForString(sendTime)
                        tvContent.text = content
                        tvContent.visibility = if (content.isBlank()) View.GONE else View.VISIBLE

                        // For example, submitCount 3 and totalCount 10 give "3/10" and a bar with
                        // max 10 and progress 3.
                        tvProgress.text = "${submitCount}/${totalCount}"
                        progressBar.max = totalCount
                        progressBar.progress = submitCount


                        tvClassName.text = className
                        tvObject.text = sendObject

                        // The photos go into a new ArrayList and are laid out in a three-column
                        // grid.
                        val fileUrls = ArrayList<FileUrl>(this.fileUrls)
                        photoAdapter = PhotoGridAdapter(activity!!, fileUrls)
                        rvPhoto.adapter = photoAdapter
                        rvPhoto.layoutManager = GridLayoutManager(activity!!, 3)


                        // 初始化音频播放
                        val datas = ArrayList<AudioFile>()
                        // Each audio entry is mapped to an AudioFile that keeps its guid, name,
                        // url and duration.
                        this.audioUrls.forEach {
                            datas.add(AudioFile(it.fileGuid, it.name, it.url, duration = it.audioDuration))
                        }
                        audioAdapter = VoiceAdapter(activity!!, datas, false)
                        rvAudio.adapter = audioAdapter
                        rvAudio.layoutManager = GridLayoutManager(activity!!, 3)


                        // The submission-progress row is shown only to a teacher, and only for
                        // homework with isOnline == 1.
                        llProgress.visibility =
                            if (isTeacher() && isOnline == 1) View.VISIBLE else View.GONE
                        // The more button needs all three conditions, so a homework with even one
                        // submission cannot be edited or deleted from here.
                        ivMore.visibility =
                            if (isTeacher() && this.isOperation && submitCount == 0) View.VISIBLE else View.GONE
                        // Teachers see "去批改" for online homework and "查看" otherwise, except that
                        // on the all tab a non-operable item always gets "查看". Students get "已过期"
                        // whenever submit is false, before any other check. Example: a student on
                        // the all tab, with submit true, isOperation true and isOnline 1, falls
                        // through to "去提交".
                        tvCorrect.text = when {
                            isTeacher() -> when {
                                !isAll() -> if (isOnline == 1) "去批改" else "查看"
                                !this.isOperation -> "查看"
                                isOnline == 1 -> "去批改"
                                else -> "查看"
                            }
                            !this.submit -> "已过期"
                            !isAll() && isOnline == 1 -> "去提交"
                            !isAll() && isOnline != 1 -> "查看"
                            !this.isOperation -> "查看"
                            isOnline == 1 -> "去提交"
                            else -> "查看"
                        }

                        // The label is in the theme colour for teachers and for submittable
                        // homework, and gray otherwise.
                        tvCorrect.setTextColorResource(
                            if (isTeacher() || submit) R.color.theme else R.color.text_color_gray
                        )
                    }
                    // The listeners capture the bind-time position, and the click handlers index
                    // list with it.
                    ivMore.setOnClickListener {
                        showBottom(position, item?.isOperation ?: false, (item?.submitCount ?: 0) == 0)
                    }
                    tvCorrect.setOnClickListener {
                        HomeworkDetailActivity.start(context!!, list[position].id, classGuid)
                    }

                    llHomework.setOnClickListener {
                        HomeworkDetailActivity.start(context!!, list[position].id, classGuid)
                    }
                }
            }
        }
    }


    /**
     * Inflated once and reused by every showBottom call, as are the three option views found
     * inside it.
     */
    val popupView by lazy {
        View.inflate(context, R.layout.class_more_option_item, null)
    }
    val tvDelete: TextView by lazy { popupView.findViewById<TextView>(R.id.tvDelete) }
    val tvEdit: TextView by lazy { popupView.findViewById<TextView>(R.id.tvEdit) }
    val tvCancel: TextView by lazy { popupView.findViewById<TextView>(R.id.tvCancel) }


    /**
     * The page number of the latest request; a value of 1 makes isRefresh() true.
     */
    var pageIndex = 1
    override fun getViewModelClass(): Class<OnlineHomeworkViewModel> {
        return OnlineHomeworkViewModel::class.java
    }

    override fun initLayout(): Int {
        return R.layout.class_fragment_homework
    }


    /**
     * The observers are registered before any request is made. Every tab change reloads from page
     * one.
     */
    override fun initView(savedInstanceState: Bundle?) {
        observerViewModel()
        radioGroup.setOnCheckedChangeListener { _, checkedId ->
            isSelectAll = checkedId == R.id.radioBtnAll
            getHomeworkList(true)
        }

        val manager = LinearLayoutManager(context)
        val footView = LoadMoreFootView(context)
        recyclerView.run {
            // The footer doubles as the load-more view; loadMoreFinish(false, true) starts the
            // list as not empty, with more to load.
            addFooterView(footView)
            setLoadMoreView(footView)
            setLoadMoreListener(this@HomeworkFragment)
            adapter = this@HomeworkFragment.adapter
            layoutManager = manager
            loadMoreFinish(false, true)
        }

        swipeRefresh.run {
            setOnRefreshListener { getHomeworkList(true) }
            isRefreshing = false
        }
        // The second tab's label depends on the role.
        radioBtnMine.text = if (isTeacher()) "我布置的" else "未完成的"
    }


    /**
     * Ids of the items that display a date header; a refresh clears the set.
     */
    private val timedItems = mutableSetOf<Long>()
    private fun observerViewModel() {
        // isRefresh() reads pageIndex when the page arrives, so the page number of the latest
        // request decides whether the old rows are replaced.
        viewModel.homeworkModel.observe(this, Observer {

            if (it.list.size > 0) {
                if (isRefresh()) {
                    // The list is cleared before the headers are computed and the rows are added,
                    // so a refreshed page replaces the old rows instead of following them.
                    recyclerView.scrollToPosition(0)
                    list.clear()
                }
                // The headers are computed only over the incoming page; on later pages they
                // continue from lastShowTimeItem.
                updateShowTimeItem(it.list, isRefresh(), true)

                maskView.visibility = View.GONE
                swipeRefresh.visibility = View.VISIBLE

                list.addAll(it.list)
                adapter.notifyDataSetChanged()
                // hasNext from the response decides whether the footer keeps offering more.
                recyclerView.loadMoreFinish(false, it.hasNext)
            } else {
                // An empty first page empties the list and shows the empty mask instead. An empty
                // later page only tells the footer there is nothing more to load.
                if (isRefresh()) {
                    list.clear()
                    adapter.notifyDataSetChanged()
                    maskView.visibility = View.VISIBLE
                    swipeRefresh.visibility = View.INVISIBLE
                    maskView.showEmptyDateView()
                } else {
                    recyclerView.loadMoreFinish(false, false)
                }
            }
        })


        // Once a deletion succeeds, the prompt's callback reloads from page one.
        viewModel.homeworkDeleteCount.observe(this, Observer {
            showSuccessPrompt("删除成功") {
                getHomeworkList(true)
            }
        })

        // A failed load covers the list with the failure mask, and its retry callback reloads page
        // one.
        viewModel.homeworkLoadError.observe(this, Observer {
            maskView.visibility = View.VISIBLE
            swipeRefresh.visibility = View.INVISIBLE
            maskView.showLoadFailMask(ICallback {
                getHomeworkList(true)
            })
        })


    }


    /**
     * Stops the pull-to-refresh spinner when the base class hides progress.
     */
    override fun hideProgressBar() {
        swipeRefresh.isRefreshing = false
    }

    override fun initData() {
        getHomeworkList(true)
    }


    /**
     * A refresh resets to page 1; otherwise the page advances, so with pageIndex at 2, a load-more
     * requests page 3.
     */
    private fun getHomeworkList(isRefresh: Boolean) {
        if (isRefresh) pageIndex = 1
        else pageIndex++

        if (isTeacher()) {
            // The flag is true on the "mine" tab and false on the all tab. For students, 0
            // requests all homework and 1 requests the other tab.
            viewModel.getHomeworkList(classGuid, pageIndex, !isSelectAll)
        } else {
            viewModel.studentGetHomeworkList(if (isAll()) 0 else 1, pageIndex)
        }
    }

    fun isRefresh() = pageIndex == 1
    fun isAll() = isSelectAll

    /**
     * Edit is offered only when the homework is operable and has no submissions. The click
     * listeners are set again on each call so that they act on the current position.
     */
    fun showBottom(position: Int, isOperation: Boolean, canEdit: Boolean) {
        tvEdit.visibility = if (isOperation && canEdit) View.VISIBLE else View.GONE
        activity?.run {
            popupWindow = showBottomPop(popupView)
            tvDelete.setOnClickListener {
                popupWindow.dismiss()
                // Deletion runs only after confirmation, and its result arrives through the
                // homeworkDeleteCount observer.
                showTextDialog("是否确认删除作业!") {
                    viewModel.deleteHomework(list[position].id)
                }
            }

            tvEdit.setOnClickListener {
                popupWindow.dismiss()
                PublishHomeworkActivity.start(
                    activity!!,
                    classGuid,
                    schoolId,
                    true,
                    list[position]
                )
            }

            tvCancel.setOnClickListener {
                popupWindow.dismiss()
            }
        }

    }


    override fun useEventBus(): Boolean = true

    override fun mainThreadEvent(mainEvent: MainEvent<*>) {
        when (mainEvent.code) {
            Code.CLASS_PUBLISH_HOMEWORK_SUCCESS -> {
                // After publishing, the "all" tab is checked, whose listener reloads the list from
                // page one; when it is checked already, the list is reloaded here.
                if (isSelectAll) getHomeworkList(true) else radioGroup.check(R.id.radioBtnAll)
            }

            Code.CLASS_SUBMIT_HOMEWORK,
            Code.IM_CUSTOM_MSG_HOMEWORK_DELETE,
            Code.IM_CUSTOM_MSG_HOMEWORK_STATUS_CHANGE,
            Code.IM_CUSTOM_MSG_HOMEWORK_UPDATE -> {
                getHomeworkList(true)
            }

            // A created homework is put at index 0. The headers are then recomputed over the whole
            // list with refreshData true, which rebuilds timedItems from scratch.
            Code.IM_CUSTOM_MSG_HOMEWORK_CREATE -> {
                (mainEvent.data as? MsgDataModel)?.run {
                    try {
                        list.add(0, this.homeWorkVO)
                        updateShowTimeItem(list, true, true)
                        maskView.visibility = View.GONE
                        swipeRefresh.visibility = View.VISIBLE
                        adapter.notifyDataSetChanged()
                    } catch (e: Exception) {

                    }
                }
            }
            else -> {
            }
        }
    }



    /**
     * Looks up the id only, so two entries with equal ids share one header state.
     */
    fun needShowTime(homeworkModel: HomeworkModel): Boolean {
        return timedItems.contains(homeworkModel.id)
    }


    /**
     * Walks the items in order and compares each with the last one that got a header. Example with
     * refreshData true and dates D1, D1, D2: the first gets a header (no previous), the second
     * does not (same day), and the third does. The shown callers always pass true for
     * updateListFirstItem, so lastShowTimeItem is always saved.
     */
    fun updateShowTimeItem(
        items: List<HomeworkModel>,
        refreshData: Boolean, updateListFirstItem: Boolean
    ) {
        if (refreshData)
            timedItems.clear()

        var lastItem = if (refreshData) {
            null
        } else {
            lastShowTimeItem
        }
        for (item in items) {
            if (setShowTimeFlag(item, lastItem)) {
                lastItem = item
            }
        }
        if (updateListFirstItem) {
            lastShowTimeItem = lastItem
        }
    }


    /**
     * Removal matters because an id that had a header earlier can lose it when a same-day item is
     * inserted before it.
     */
    private fun setShowTime(homeworkModel: HomeworkModel, showTime: Boolean) {
        if (showTime) {
            timedItems.add(homeworkModel.id)
        } else {
            timedItems.remove(homeworkModel.id)
        }
    }


    /***
     * 用于计算是否需要显示时间（与上一条不在同一天时显示）
     */
    private fun setShowTimeFlag(item: HomeworkModel, lastItem: HomeworkModel?): Boolean {
        // With no previous header item, the item always starts a new day.
        if (lastItem == null) {
            setShowTime(item, true)
            return true
        } else {
            // Days are compared as the year-month-day strings produced by TimeUtil, not as
            // timestamps.
            val lastTimeStr = TimeUtil.getYMDForString(lastItem.sendTime)
            val timeStr = TimeUtil.getYMDForString(item.sendTime)
            return if (lastTimeStr != timeStr) {

                setShowTime(item, true)
                true
            } else {
                setShowTime(item, false)
                false
            }
        }
    }
}
