/*
 * Shows a paged, pull-to-refresh list of leave requests for one class, filtered by the
 * LeaveListEnum passed in its arguments. initView subscribes to the one LiveData in
 * LeaveMainViewModel that matches the filter, and getList asks the view model for a page. Results
 * come back through loadData, which replaces or appends to the shared list depending on pageIndex.
 * A set of ids in timedItems decides which rows show a date header, so later rows on the same day
 * hide it. Bus events for submitted, approved or rejected leaves and leave IM messages reload from
 * page 1.
 */
package com.normelia.module_classes.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.normelia.module.common.adapter.CommAdapter
import com.normelia.module.common.adapter.OnItemClickListener
import com.normelia.module.common.adapter.PhotoGridAdapter
import com.normelia.module.common.adapter.ViewHolder
import com.normelia.module.common.app.Code
import com.normelia.module.common.app.MainEvent
import com.normelia.module.common.base.BaseFragment
import com.normelia.module.common.model.FileUrl
import com.normelia.module.common.model.ListModel
import com.normelia.module.common.utils.TimeUtil
import com.normelia.module.common.widget.LoadMoreFootView
import com.normelia.module_classes.R
import com.normelia.module_classes.activity.LeaveDetailActivity
import com.normelia.module_classes.enums.LeaveListEnum
import com.normelia.module_classes.enums.LeaveStatus
import com.normelia.module_classes.model.LeaveModel
import com.normelia.module_classes.viewmodel.LeaveMainViewModel
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView
import kotlinx.android.synthetic.main.class_fragment_leave_list.*
import org.jetbrains.anko.textColorResource

/**
 * 请假列表
 */
class LeaveListFragment : BaseFragment<LeaveMainViewModel>(), SwipeMenuRecyclerView.LoadMoreListener,
    OnItemClickListener {

    /**
     * Last item that got a date header in the loaded pages; when a page is appended, its first
     * item's day is compared against this one.
     */
    private var lastShowTimeItem: LeaveModel? = null
    /**
     * Replaced on every row bind, so it only holds the adapter of the most recently bound row.
     */
    lateinit var photoAdapter: PhotoGridAdapter


    companion object {
        const val LEAVE_ENUM = "leave_enum"

        /**
         * Packs the filter and class id into arguments; enum and classGuid read them back lazily.
         */
        fun newInstance(classGuid: String, enum: LeaveListEnum): LeaveListFragment {
            val fragment = LeaveListFragment()
            val bundle = Bundle()
            bundle.putSerializable(LEAVE_ENUM, enum)
            bundle.putString("key_class_id", classGuid)
            fragment.arguments = bundle
            return fragment
        }
    }


    /**
     * Page last requested; getList sets it to 1 on refresh and increments it for load-more, and
     * isRefresh reads it to decide whether loadData clears the list.
     */
    var pageIndex = 1      //  页码

    /**
     * Backing data for adapter; onItemClick indexes into it by position, so it must stay in the
     * same order as the rows.
     */
    var list: MutableList<LeaveModel> = ArrayList()

    /**
     * Lazy, so context is first read when initView sets the adapter on the RecyclerView.
     */
    val adapter: CommAdapter<LeaveModel> by lazy {
        object : CommAdapter<LeaveModel>(context!!, R.layout.class_item_leave, list) {
            override fun convert(holder: ViewHolder?, t: LeaveModel?, position: Int) {
                super.convert(holder, t, position)

                if (holder != null) {
                    val tvTitle = holder.getView<TextView>(R.id.tvTitle)
                    val tvTip = holder.getView<TextView>(R.id.tvTip)
                    val tvContent = holder.getView<TextView>(R.id.tvContent)
                    val rvPhoto = holder.getView<RecyclerView>(R.id.rvPhoto)
                    val tvCorrect = holder.getView<TextView>(R.id.tvCorrect)
                    val tvLeaveRange = holder.getView<TextView>(R.id.tvLeaveRange)

                    val tvLeaveNum = holder.getView<TextView>(R.id.tvLeaveNum)
                    val tvParentType = holder.getView<TextView>(R.id.tvParentType)
                    t?.let {
                        // Header visibility comes from timedItems, which updateShowTimeItem fills
                        // before loadData notifies the adapter.
                        tvTip.visibility = if (needShowTime(it)) View.VISIBLE else View.GONE
                        tvTip.text =
                            TimeUtil.getYMDForString(it.applyTime) + " " + TimeUtil.getWeekOfString(it.applyTime)
                        tvContent.text = it.content
                        tvTitle.text = it.leaveName + "的请假"

                        tvLeaveRange.text =
                            TimeUtil.getYMDForString(it.leaveStartTime) + " 至 " + TimeUtil.getYMDForString(
                                it.leaveEndTime
                            )
                        tvLeaveNum.text = it.leaveDay.toString() + "天"

                        // Any status other than TO_BE_SIGNED is shown as signed, including
                        // PENDING, APPROVE and the rest.
                        tvParentType.text =
                            if (LeaveStatus.getLeaveStatus(it.auditStatus) == LeaveStatus.TO_BE_SIGNED) "待确认签字" else "已确认签字"

                        // Each bind builds a new photo adapter from the attachments, mapping
                        // fileGuid, fileName and path into FileUrl, laid out three per row.
                        photoAdapter = PhotoGridAdapter(
                            this@LeaveListFragment.context!!,
                            it.exgenceAttachFiles.map { file ->
                                FileUrl(
                                    file.fileGuid,
                                    name = file.fileName,
                                    url = file.path
                                )
                            } as MutableList<FileUrl>
                        )

                        rvPhoto.adapter = photoAdapter
                        rvPhoto.layoutManager = GridLayoutManager(this@LeaveListFragment.context!!, 3)

                        // The action label depends on both status and role: a parent sees "去签字" in
                        // the theme color for unsigned items and a teacher sees "去审批" for pending
                        // ones; everyone else gets gray status text.
                        when (LeaveStatus.getLeaveStatus(it.auditStatus)) {
                            LeaveStatus.TO_BE_SIGNED -> {
                                if (isParent()) {
                                    tvCorrect.text = "去签字"
                                    tvCorrect.textColorResource = R.color.theme
                                } else {
                                    tvCorrect.text = "待签字"
                                    tvCorrect.textColorResource = R.color.text_color_gray
                                }
                            }
                            LeaveStatus.PENDING -> {
                                if (isTeacher()) {
                                    tvCorrect.text = "去审批"
                                    tvCorrect.textColorResource = R.color.theme
                                } else {
                                    tvCorrect.text = "待审批"
                                    tvCorrect.textColorResource = R.color.text_color_gray
                                }
                            }
                            LeaveStatus.APPROVE -> {
                                tvCorrect.text = "已通过"
                                tvCorrect.textColorResource = R.color.text_color_gray
                            }
                            LeaveStatus.FAILURE_OF_APPROVAL -> {
                                tvCorrect.text = "已驳回"
                                tvCorrect.textColorResource = R.color.text_color_gray
                            }
                            LeaveStatus.UNDONE -> {
                                tvCorrect.text = "已撤销"
                                tvCorrect.textColorResource = R.color.text_color_gray
                            }
                            else -> {}
                        }
                    }

                }
            }
        }
    }

    /**
     * A missing or wrongly typed argument falls back to ALL; classGuid likewise falls back to an
     * empty string.
     */
    val enum: LeaveListEnum by lazy {
        arguments?.getSerializable(LEAVE_ENUM) as? LeaveListEnum ?: LeaveListEnum.ALL
    }

    private val timedItems = mutableSetOf<Long>()

    val classGuid by lazy { arguments?.getString("key_class_id") ?: "" }

    override fun getViewModelClass() = LeaveMainViewModel::class.java

    override fun useEventBus() = true

    override fun initLayout() = R.layout.class_fragment_leave_list

    override fun initView(savedInstanceState: Bundle?) {

        observe()

        // Pull-to-refresh restarts from page 1; hideProgressBar stops the spinner.
        swipeRefresh.setOnRefreshListener {
            getList(true)
        }

        swipeRefresh.isRefreshing = false

        // The footer is both the visible footer and the load-more indicator; loadMoreFinish(false,
        // true) starts as not empty with more to load, so scrolling to the end can trigger
        // onLoadMore.
        val manager = LinearLayoutManager(context!!)
        val view = LoadMoreFootView(context!!)
        recyclerView.addFooterView(view)
        recyclerView.setLoadMoreView(view)
        recyclerView.setLoadMoreListener(this)

        recyclerView.adapter = adapter
        recyclerView.layoutManager = manager
        recyclerView.loadMoreFinish(false, true)


        adapter.setOnItemClickListener(this)
    }


    override fun onItemClick(view: View?, holder: ViewHolder?, position: Int) {
        // Opens the detail screen for the row's id; position is used directly as an index into
        // list.
        LeaveDetailActivity.start(context!!, list[position].id)
    }


    override fun onLoadMore() {

        getList(false)

    }

    /**
     * True whenever the last requested page is 1, whether it came from pull-to-refresh, initData
     * or a bus event.
     */
    val isRefresh get() = pageIndex == 1       //  只在刷新的时候才 清空list

    private fun observe() {
        // Only the LiveData matching this fragment's filter is observed, so pages fetched for
        // other filters never reach loadData.
        when (enum) {
            LeaveListEnum.ALL -> viewModel.leaveListModel.observe(this, Observer {
                loadData(it)
            })
            LeaveListEnum.PENDING_APPROVE -> viewModel.leaveListModelWaitApprove.observe(this, Observer {
                loadData(it)
            })
            LeaveListEnum.APPROVE -> viewModel.leaveListModelApprove.observe(this, Observer {
                loadData(it)
            })
            LeaveListEnum.REJECT -> viewModel.leaveListModelReject.observe(this, Observer {
                loadData(it)
            })
            LeaveListEnum.PENDING_CONFIRM -> viewModel.leaveListModelWaitSignature.observe(this, Observer {
                loadData(it)
            })
        }
    }

    /**
     * With pageIndex 1 and 10 items, the list is cleared, headers are recomputed from scratch and
     * the 10 items shown; with pageIndex 2 and 10 items they are appended and headers continue
     * from lastShowTimeItem. An empty page 1 shows the empty mask instead, and an empty later page
     * only tells the footer there is no more.
     */
    fun loadData(listModel: ListModel<LeaveModel>) {
        if (listModel.list.size > 0) {

            if (isRefresh)
                list.clear()

            // Run before addAll so the header ids are ready when notifyDataSetChanged binds rows.
            updateShowTimeItem(listModel.list, isRefresh, true)


            maskView.visibility = View.GONE
            swipeRefresh.visibility = View.VISIBLE

            list.addAll(listModel.list)

            adapter.notifyDataSetChanged()
            // hasNext from the response tells the footer whether onLoadMore may fire again.
            recyclerView.loadMoreFinish(false, listModel.hasNext)
        } else if (isRefresh) {

            maskView.visibility = View.VISIBLE
            swipeRefresh.visibility = View.INVISIBLE
            maskView.showEmptyDateView()
        } else {
            recyclerView.loadMoreFinish(false, false)

        }
    }

    override fun hideProgressBar() {
        swipeRefresh.isRefreshing = false
    }

    override fun initData() {

        getList(true)

    }

    fun getList(isRefresh: Boolean) {

        // Load-more advances the page before the request; the call is chosen by the same enum as
        // the observed LiveData, so the answer arrives in loadData.
        if (isRefresh)
            pageIndex = 1
        else
            pageIndex++

        when (enum) {
            LeaveListEnum.ALL -> viewModel.getLeaveList(classGuid, pageIndex)
            LeaveListEnum.PENDING_APPROVE -> viewModel.getLeaveListWaitApprove(classGuid, pageIndex)
            LeaveListEnum.APPROVE -> viewModel.getLeaveListApprove(classGuid, pageIndex)
            LeaveListEnum.REJECT -> viewModel.getLeaveListReject(classGuid, pageIndex)
            LeaveListEnum.PENDING_CONFIRM -> viewModel.getLeaveListWaitSignature(classGuid, pageIndex)
        }
    }


    override fun onItemLongClick(view: View?, holder: ViewHolder?, position: Int): Boolean {
        return false
    }

    override fun mainThreadEvent(mainEvent: MainEvent<*>) {
        super.mainThreadEvent(mainEvent)

        when (mainEvent.code) {

            // A leave was submitted, approved or rejected: reload from page 1 so shown statuses
            // are current.
            Code.CLASS_LEAVE_SUCCESS, Code.CLASS_APPROVE_SUCCESS, Code.CLASS_REJECT_SUCCESS -> {
                getList(true)
            }
            // IM messages about leave creation, updates or status changes also reload from page 1.
            Code.IM_CUSTOM_MSG_LEAVE_CREATE, Code.IM_CUSTOM_MSG_LEAVE_UPDATE, Code.IM_CUSTOM_MSG_LEAVE_STATUS_CHANGE -> {
                getList(true)
            }
            else -> {}
        }
    }


    /**
     * Keyed by id rather than position, so the lookup holds while rows are added or cleared.
     */
    fun needShowTime(model: LeaveModel) = timedItems.contains(model.id)

    //  同一天的请假只在该天第一条上显示日期
    fun updateShowTimeItem(items: List<LeaveModel>, fromStart: Boolean, update: Boolean) {
        // fromStart drops all earlier header flags and starts with no anchor, so the first item
        // always shows its date; update decides whether the final anchor is kept for the next
        // page.
        if (fromStart) {
            timedItems.clear()
        }


        // Items on days A, A, B with no anchor: the first shows (anchor null) and becomes the
        // anchor, the second matches day A and hides, the third is a new day, shows and becomes
        // the anchor.
        var lastItem = if (fromStart) null else lastShowTimeItem

        for (item in items) {
            // The anchor only moves when an item shows a header, so each item is compared with the
            // first item of the current day run.
            if (setShowTimeFlag(item, lastItem)) {
                lastItem = item
            }
        }

        if (update) {
            lastShowTimeItem = lastItem
        }
    }


    /**
     * Adding or removing by id keeps the set correct when an item is evaluated again.
     */
    private fun setShowTime(model: LeaveModel, show: Boolean) {
        if (show) {
            timedItems.add(model.id)
        } else {
            timedItems.remove(model.id)
        }
    }


    /**
     * Returns whether model starts a new day relative to anchor by comparing the day strings from
     * TimeUtil.getYMDForString, so two times on the same date match whatever their hour.
     */
    private fun setShowTimeFlag(model: LeaveModel, anchor: LeaveModel?): Boolean {
        val shouldShow: Boolean

        if (anchor == null) {
            shouldShow = true
            setShowTime(model, true)
        } else {
            val lastTime = anchor.applyTime
            val currentTime = model.applyTime
            shouldShow = TimeUtil.getYMDForString(lastTime) != TimeUtil.getYMDForString(currentTime)

            setShowTime(model, shouldShow)
        }

        return shouldShow
    }

}
