/*
 * Shows a paged list of score entries for one class, split into two tabs whose request depends on
 * whether the user is a teacher. The radio group, swipe refresh, load-more footer and event-bus
 * handlers all go through getScoreList, which sets pageIndex before calling the view model. The
 * scoreModelList observer then reads isRefresh from that same pageIndex to decide whether to
 * replace the list or append to it. Date headers are kept in timedItems by id: updateShowTimeItem
 * marks the first item of each calendar day, and the adapter's convert reads that set through
 * needShowTime. Live score events insert at the top and recompute headers over the whole list.
 */
package com.normelia.module_classes.fragment

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.normelia.module.common.adapter.CommAdapter
import com.normelia.module.common.adapter.OnItemClickListener
import com.normelia.module.common.adapter.ViewHolder
import com.normelia.module.common.app.Code
import com.normelia.module.common.app.MainEvent
import com.normelia.module.common.base.BaseFragment
import com.normelia.module.common.model.ListModel
import com.normelia.module.common.model.MsgDataModel
import com.normelia.module.common.model.ScoreModel
import com.normelia.module.common.utils.TimeUtil
import com.normelia.module.common.widget.LoadMoreFootView
import com.normelia.module_classes.R
import com.normelia.module_classes.activity.ScoreDetailActivity
import com.normelia.module_classes.activity.ScoreRankingActivity
import com.normelia.module_classes.viewmodel.OnlineHomeworkViewModel
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView
import kotlinx.android.synthetic.main.class_fragment_score.*

class ScoreFragment : BaseFragment<OnlineHomeworkViewModel>(), SwipeMenuRecyclerView.LoadMoreListener, OnItemClickListener {
    // Last item that got a date header in the previous pass; the next page compares its first
    // items against it, so a page that starts on the same day gets no repeated header.
    private var lastShowTimeItem: ScoreModel? = null
    // True while the share/all tab is checked; it becomes tab 1 in requests and filters incoming
    // score events.
    var isSelectAll: Boolean = false
    private var list: MutableList<ScoreModel> = ArrayList()
    // Built on first access, which needs the fragment attached because context is asserted
    // non-null; it renders list directly, so every change to list must be followed by
    // notifyDataSetChanged.
    private val adapter by lazy {
        object : CommAdapter<ScoreModel>(context!!, R.layout.class_item_score, list) {
            override fun convert(holder: ViewHolder?, item: ScoreModel?, position: Int) {
                super.convert(holder, item, position)
                holder?.let {
                    val tvTip = holder.getView(R.id.tvTip) as TextView
                    val tvTeacherName = holder.getView(R.id.tvTeacherName) as TextView
                    val tvExamName = holder.getView(R.id.tvScoreName) as TextView
                    val tvRankingTime = holder.getView(R.id.tvTime) as TextView
                    val tvProgress = holder.getView(R.id.tvProgress) as TextView
                    val progressBar = holder.getView(R.id.progressBar) as ProgressBar
                    val tvClassName = holder.getView(R.id.tvClassName) as TextView
                    val tvSubjectName = holder.getView(R.id.tvSubjectName) as TextView
                    val llProgess = holder.getView(R.id.llProgress) as LinearLayout
                    // The read-progress row is shown only to teachers.
                    if (isTeacher()) {
                        llProgess.visibility = View.VISIBLE
                    } else {
                        llProgess.visibility = View.GONE
                    }


                    item?.let {
                        // The date text is always filled in, but it is visible only on items whose
                        // id is in timedItems.
                        tvTip.visibility = if (needShowTime(it)) View.VISIBLE else View.GONE
                        tvTip.text = TimeUtil.getYMDForString(item.gmtCreate) + " " + TimeUtil.getWeekOfString(item.gmtCreate)
                        tvTeacherName.text = item.teacherName
                        tvExamName.text = item.name
                        tvRankingTime.text = TimeUtil.getHHmmForString(item.gmtCreate)
                        // For example, readCount 12 and totalCount 30 shows "12/30" and a bar
                        // filled to 12 of 30.
                        tvProgress.text = item.readCount.toString() + "/" + item.totalCount
                        progressBar.max = item.totalCount
                        progressBar.progress = item.readCount
                        tvClassName.text = item.className
                        tvSubjectName.text = item.subjectName
                    }
                }

            }
        }
    }

    companion object {
        /**
         * Stores both values in the arguments so they survive fragment recreation; the lazy
         * properties below read them back, falling back to 0 and an empty string when absent.
         */
        fun newInstance(classGuid: String, schoolId: Long): ScoreFragment {
            val fragment = ScoreFragment()
            val bundle = Bundle()
            bundle.putLong("key_school_id", schoolId)
            bundle.putString("key_class_id", classGuid)
            fragment.arguments = bundle
            return fragment
        }
    }

    val schoolId by lazy {
        arguments?.getLong("key_school_id", 0) ?: 0
    }
    val classGuid by lazy {
        arguments?.getString("key_class_id") ?: ""
    }
    // Page requested last; 1 means the next result replaces the list.
    var pageIndex = 1
    // Derived from pageIndex rather than from the caller's flag, so the observer can tell whether
    // a result belongs to a refresh.
    val isRefresh
        get() = pageIndex == 1

    override fun getViewModelClass() = OnlineHomeworkViewModel::class.java
    override fun initLayout(): Int {
        return R.layout.class_fragment_score
    }

    override fun useEventBus(): Boolean {
        return true
    }

    override fun initView(savedInstanceState: Bundle?) {
        observerViewModel()
        radioGroup.setOnCheckedChangeListener { group, checkedId ->
            if (checkedId == R.id.radioBtnShare) {
                isSelectAll = true
            } else {
                isSelectAll = false
            }
            // Switching tabs always reloads from page 1 with the new tab.
            getScoreList(true)
        }
        radioBtnMine.text = if (isTeacher()) "我发布的" else "未查看"
        radioBtnShare.text = if (isTeacher()) "共享给我的" else "全部成绩"
        val layoutManager = LinearLayoutManager(context)
        val footView = LoadMoreFootView(context)
        recyclerView.addFooterView(footView)
        recyclerView.setLoadMoreView(footView)
        recyclerView.setLoadMoreListener(this)
        recyclerView.adapter = adapter
        recyclerView.layoutManager = layoutManager
        // Starts the footer in a not-empty, has-more state, so scrolling to the end can trigger
        // onLoadMore before any paging result has set it.
        recyclerView.loadMoreFinish(false, true)
        swipeRefresh.setOnRefreshListener { getScoreList(true) }
        swipeRefresh.isRefreshing = false
        adapter.setOnItemClickListener(this)
    }

    override fun hideProgressBar() {
        swipeRefresh.isRefreshing = false
    }

    override fun initData() {
        getScoreList(true)
    }

    private fun observerViewModel() {
        // Handles both first pages and appended pages; which one it is depends on pageIndex when
        // the result arrives.
        viewModel.scoreModelList.observe(this, Observer<ListModel<ScoreModel>> {
            if (it.list.size > 0) {
                if (isRefresh) {
                    recyclerView.scrollToPosition(0)
                    list.clear()
                }
                // Only the new page is scanned, starting from scratch on refresh and otherwise
                // continuing from lastShowTimeItem, before the page is appended to list.
                updateShowTimeItem(it.list, isRefresh, true)
                maskView.visibility = View.GONE
                swipeRefresh.visibility = View.VISIBLE
                list.addAll(it.list)
                adapter.notifyDataSetChanged()
                // When hasNext is false, the footer stops calling onLoadMore.
                recyclerView.loadMoreFinish(false, it.hasNext)
            } else {
                // An empty first page swaps the list for the mask's empty view; an empty later
                // page only ends loading more and keeps the existing rows.
                if (isRefresh) {
                    maskView.visibility = View.VISIBLE
                    swipeRefresh.visibility = View.INVISIBLE
                    maskView.showEmptyDateView()
                } else {
                    recyclerView.loadMoreFinish(false, false)
                }
            }

        })
    }

    // A refresh resets to page 1, otherwise the next page is requested; after pages 1 and 2,
    // onLoadMore asks for 3, and a tab switch goes back to 1.
    private fun getScoreList(isRefresh: Boolean) {
        if (isRefresh) {
            pageIndex = 1
        } else {
            pageIndex++
        }
        if (isTeacher()) {
            // tab is 1 for the share or all tab and 0 for the mine or unread tab.
            viewModel.getTeacherScoreList(classGuid = classGuid, tab = if (isSelectAll) 1 else 0, pageIndex = pageIndex)
        } else {
            viewModel.getStudentScoreList(classGuid = classGuid, tab = if (isSelectAll) 1 else 0, pageIndex = pageIndex)
        }
    }

    override fun mainThreadEvent(mainEvent: MainEvent<*>) {
        super.mainThreadEvent(mainEvent)
        when (mainEvent.code) {
            Code.IM_SCORE_CREATE -> {
                if (isSelectAll && isTeacher()) {
                    //教师条件下在成绩管理界面查看共享时,不用处理新创建的成绩。
                    return
                }
                // The safe cast drops events whose data is not a MsgDataModel without any action.
                val data = mainEvent.data as? MsgDataModel
                data?.let {
                    try {
                        // The new entry goes to index 0 and headers are recomputed over the whole
                        // list from scratch, since the day of the top item may have changed.
                        list.add(0, data.achievementMsgVO)
                        updateShowTimeItem(list, true,true)
                        maskView.visibility = View.GONE
                        swipeRefresh.visibility = View.VISIBLE
                        adapter.notifyDataSetChanged()
                    } catch (e: Exception) {
                        // 消息数据异常时忽略
                    }
                }
            }
            Code.IM_SCORE_SHARE -> {
                // Shared scores are inserted only while the share/all tab is open, for any role.
                if (isSelectAll) {
                    val data = mainEvent.data as? MsgDataModel
                    data?.let {
                        try {
                            list.add(0, data.achievementMsgVO)
                            updateShowTimeItem(list, true,true)
                            maskView.visibility = View.GONE
                            swipeRefresh.visibility = View.VISIBLE
                            adapter.notifyDataSetChanged()
                        } catch (e: Exception) {
                            // 消息数据异常时忽略
                        }
                    }
                }
            }
            // Deletions and edits are not patched locally; the whole list reloads from page 1.
            Code.IM_SCORE_DELETE, Code.IM_SCORE_UPDATE -> {
                getScoreList(true)
            }
            else -> {
            }
        }
    }

    // Called from the adapter for each bound row; ids are the key, so two entries with the same id
    // share one flag.
    fun needShowTime(model: ScoreModel): Boolean {
        return timedItems.contains(model.id)
    }

    private val timedItems = mutableSetOf<Long>()
    /**
     * 加载新的数据时,更新showTimeItems,
     * 1. 下一页数据加入.
     * 2. 新消息加入.
     *
     * @param items 消息数据list,
     * @param moreData 是否从头开始计算, 否则接着上次的数据计算
     * @param append 是否记录最后一个显示时间的条目
     */
    fun updateShowTimeItem(items: List<ScoreModel>, moreData: Boolean, append: Boolean) {
        // When starting over, flags left from earlier pages or removed items are dropped.
        if (moreData) {
            timedItems.clear()
        }
        var lastItem = if (moreData) null else lastShowTimeItem
        for (item in items) {
            // lastItem moves only when a header is set, so each item is compared with the first
            // item of the current day's run. E.g. day A 10:00, day A 09:00, then day B: the first
            // gets a header because there is no previous item, the second matches A and gets none,
            // and the third differs and gets one.
            if (setShowTimeFlag(item, lastItem)) {
                lastItem = item
            }
        }
        // Every call here passes true, so lastShowTimeItem holds the last header item of the
        // latest pass.
        if (append) {
            lastShowTimeItem = lastItem
        }
    }

    private fun setShowTime(item: ScoreModel, showTime: Boolean) {
        if (showTime) {
            timedItems.add(item.id)
        } else {
            timedItems.remove(item.id)
        }
    }

    // Returns true when currentModel starts a new day, either because there is no previous header
    // item or because its year-month-day string differs, and sets or clears its flag in timedItems
    // to match.
    private fun setShowTimeFlag(currentModel: ScoreModel, previousModel: ScoreModel?): Boolean {
        var isFirstItem = false
        if (previousModel == null) {
            isFirstItem = true
        }
        if (isFirstItem) {
            setShowTime(currentModel, true)
        } else {
            val lastTimeSend = previousModel?.gmtCreate
            val curTimeSend = currentModel.gmtCreate
            // Days are compared as formatted date strings, so two times on the same date but at
            // different hours count as one day.
            if (TimeUtil.getYMDForString(lastTimeSend) == TimeUtil.getYMDForString(curTimeSend)) {
                setShowTime(currentModel, false)
            } else {
                setShowTime(currentModel, true)
                isFirstItem = true
            }
        }
        return isFirstItem
    }

    override fun onLoadMore() {
        getScoreList(false)
    }

    // position indexes list directly; for parents the ranking screen also gets the entry's
    // studentGuid.
    override fun onItemClick(view: View?, tempHolder: ViewHolder?, position: Int) {
        if (isTeacher()) {
            ScoreDetailActivity.start(context!!, list[position].id, classGuid)
        } else if (isParent()) {
            ScoreRankingActivity.start(context!!, list[position].id, classGuid, list[position].studentGuid)
        } else {
            ScoreRankingActivity.start(context!!, list[position].id, classGuid)
        }
    }
    override fun onItemLongClick(view: View?, holder: ViewHolder?, position: Int): Boolean {
        return false
    }
}
