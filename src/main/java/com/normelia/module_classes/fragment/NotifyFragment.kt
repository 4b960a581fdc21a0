/*
 * Shows one paged list of class notifications in a swipe-to-refresh list with a load-more footer.
 * The NotifyEnum in the arguments picks both the LiveData that observe() watches and the view
 * model call that getNotifyList makes. pageIndex is shared state: getNotifyList sets it before
 * each request, and refresh reads it through isRefresh to decide whether to replace the list or
 * append to it. Each page also goes through updateShowTimeItem, which marks the first item of each
 * calendar day so that its row shows a date header. Bus events and delete results reload page 1,
 * except a create event, which inserts the new item at the top locally.
 */
package com.normelia.module_classes.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.normelia.module.common.activity.showBottomPop
import com.normelia.module.common.activity.showTextDialog
import com.normelia.module.common.adapter.CommAdapter
import com.normelia.module.common.adapter.OnItemClickListener
import com.normelia.module.common.adapter.PhotoGridAdapter
import com.normelia.module.common.adapter.ViewHolder
import com.normelia.module.common.app.Code
import com.normelia.module.common.app.MainEvent
import com.normelia.module.common.base.BaseFragment
import com.normelia.module.common.emptyView.MaskView
import com.normelia.module.common.model.ListModel
import com.normelia.module.common.model.MsgDataModel
import com.normelia.module.common.model.NotifyModel
import com.normelia.module.common.utils.TimeUtil
import com.normelia.module.common.widget.LoadMoreFootView
import com.normelia.module_classes.R
import com.normelia.module_classes.activity.NotifyDetailActivity
import com.normelia.module_classes.activity.PublishNotifyActivity
import com.normelia.module_classes.enums.NotifyConfirmState
import com.normelia.module_classes.enums.NotifyEnum
import com.normelia.module_classes.viewmodel.OnlineNotifyViewModel
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView
import java.io.Serializable
import org.jetbrains.anko.textColorResource

class NotifyFragment : BaseFragment<OnlineNotifyViewModel>(),
    SwipeMenuRecyclerView.LoadMoreListener, OnItemClickListener {
    override fun getViewModelClass(): Class<OnlineNotifyViewModel> = OnlineNotifyViewModel::class.java

    override fun initLayout(): Int {
        return R.layout.class_fragment_notify
    }

    override fun initView(savedInstanceState: Bundle?) {
        val linearLayoutManager = LinearLayoutManager(context)
        val footView = LoadMoreFootView(context)
        // The same footer view is both added as a footer and registered as the load-more view, so
        // the library can drive its state while paging.
        requireView().findViewById<SwipeMenuRecyclerView>(R.id.recyclerView).addFooterView(footView)
        requireView().findViewById<SwipeMenuRecyclerView>(R.id.recyclerView).setLoadMoreView(footView)
        requireView().findViewById<SwipeMenuRecyclerView>(R.id.recyclerView).setLoadMoreListener(this)
        requireView().findViewById<SwipeMenuRecyclerView>(R.id.recyclerView).adapter = adapter
        requireView().findViewById<SwipeMenuRecyclerView>(R.id.recyclerView).layoutManager = linearLayoutManager
        // Puts the footer into its starting state before any page arrives; refresh later calls
        // this again with each page's hasNext.
        requireView().findViewById<SwipeMenuRecyclerView>(R.id.recyclerView).loadMoreFinish(false, true)
        // A pull-to-refresh always asks for page 1 again, whatever page the list has reached.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setOnRefreshListener { getNotifyList(true) }
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing=false
        adapter.setOnItemClickListener(this)
        // observe() reads notifyEnum from the arguments, so it attaches only the one LiveData that
        // matches this instance's list type.
        observe()
    }

    private fun observe() {
        // A true delete result shows the success prompt and then reloads from page 1, so the
        // deleted row and the date headers are rebuilt from the server list.
        viewModel.deleteType.observe(this, Observer {
            if (it == true) {
                showSuccessPrompt("删除成功") {
                    getNotifyList(true)
                }
            }
        })
        // If notifyEnum matches none of these four constants, no list observer is attached at all.
        if (notifyEnum == NotifyEnum.ALL) {
            viewModel.allNotifyListModel.observe(this, Observer {
                it?.let {
                    refresh(it)
                }
            })
        } else if (notifyEnum == NotifyEnum.MINE) {
            viewModel.notifyListModel.observe(this, Observer {
                it?.let {
                    refresh(it)
                }
            })
        } else if (notifyEnum == NotifyEnum.UNCONFIRMED) {
            viewModel.studentListModel.observe(this, Observer {
                it?.let {
                    refresh(it)
                }
            })
        } else if (notifyEnum == NotifyEnum.STUDENT_ALL) {
            viewModel.allStudentListModel.observe(this, Observer {
                it?.let {
                    // For this list only, any exception thrown while applying the page is caught
                    // and dropped, so the list can stay as it was before the page.
                    runCatching {
                        refresh(it)
                    }
                }
            })
        }
    }

    /**
     * Page results are routed here from whichever list the observed LiveData serves. An empty
     * first page empties the list and shows the empty mask; an empty later page just ends paging.
     * A non-empty first page replaces the list, and later pages are appended.
     */
    fun refresh(listModel: ListModel<NotifyModel>) {
        if (listModel.list.size > 0) {
            if (isRefresh) {
                list.clear()
            }
            // Header flags are computed on the new page before it is appended. On page 1 they
            // start over; on later pages they carry on from the last header item of the earlier
            // pages.
            updateShowTimeItem(listModel.list, isRefresh, true)
            requireView().findViewById<MaskView>(R.id.maskView).visibility = View.GONE
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).visibility = View.VISIBLE
            list.addAll(listModel.list)
            adapter.notifyDataSetChanged()
            // The page's hasNext decides whether the footer still offers to load more.
            requireView().findViewById<SwipeMenuRecyclerView>(R.id.recyclerView).loadMoreFinish(false, listModel.hasNext)
        } else {
            if (isRefresh) {
                list.clear()
                adapter.notifyDataSetChanged()
                requireView().findViewById<MaskView>(R.id.maskView).visibility = View.VISIBLE
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).visibility = View.INVISIBLE
                requireView().findViewById<MaskView>(R.id.maskView).showEmptyDateView()
            } else {
                // An empty later page only ends paging. pageIndex keeps its incremented value
                // until the next refresh resets it.
                requireView().findViewById<SwipeMenuRecyclerView>(R.id.recyclerView).loadMoreFinish(false, false)
            }
        }

    }

    /**
     * Ends the pull-to-refresh spinner once the base class reports that loading has finished.
     */
    override fun hideProgressBar() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
    }

    /**
     * True only while page 1 is the last page requested. Because getNotifyList sets pageIndex
     * before the request, refresh reads the page that was asked for, as long as responses arrive
     * in request order.
     */
    val isRefresh: Boolean
        get() = pageIndex == 1

    lateinit var popupWindow: PopupWindow
    lateinit var photoAdapter: PhotoGridAdapter
    /**
     * The adapter is built over this list instance, so changes must be made in place (clear, add,
     * addAll). Assigning a new list would leave the adapter showing the old one.
     */
    var list = mutableListOf<NotifyModel>()
    /**
     * Last item that got a date header, kept so that a later page can tell whether its first item
     * starts a new day.
     */
    private var lastShowTimeItem: NotifyModel? = null
    /**
     * Built lazily on first use and bound to the list field above. Each bind sets the row's texts,
     * visibilities and click handlers from the item and from isTeacher().
     */
    val adapter by lazy {
        object : CommAdapter<NotifyModel>(
            context, R.layout.class_item_notify,
            list
        ) {
            override fun convert(holder: ViewHolder?, item: NotifyModel?, position: Int) {
                super.convert(holder, item, position)
                holder?.let {
                    val ivMore = it.getView<ImageView>(R.id.ivMore)
                    val tvTip = it.getView<TextView>(R.id.tvTip)
                    val tvTitle = it.getView<TextView>(R.id.tvTitle)
                    val tvContent = it.getView<TextView>(R.id.tvContent)
                    val tvProgress = it.getView<TextView>(R.id.tvProgress)
                    val progressBar = it.getView<ProgressBar>(R.id.progressBar)
                    val tvClassName = it.getView<TextView>(R.id.tvClassName)
                    val tvObject = it.getView<TextView>(R.id.tvObject)
                    val rvPhoto = it.getView<RecyclerView>(R.id.rvPhoto)
                    val tvCorrect = it.getView<TextView>(R.id.tvCorrect)
                    val llProgress = it.getView<LinearLayout>(R.id.llProgress)
                    val llObject = it.getView<LinearLayout>(R.id.llObject)
                    val llSend = it.getView<LinearLayout>(R.id.llSend)
                    val tvSendUserName = it.getView<TextView>(R.id.tvSendUserName)
                    // Teachers see the row showing who the notice was sent to; students see the
                    // sender row instead.
                    llObject.visibility=if (isTeacher()) View.VISIBLE else View.GONE
                    llSend.visibility=if (isTeacher()) View.GONE else View.VISIBLE
                    item?.let {
                        tvTip.visibility = if (needShowTime(it)) View.VISIBLE else View.GONE
                        tvTip.text = TimeUtil.getYMDForString(it.sendTime) + " " +
                                TimeUtil.getWeekOfString(it.sendTime)
                        tvTitle.text = it.title
                        tvContent.text = it.content
                        // Shows confirmed over total, for example 3 of 10 recipients appears as
                        // "3/10".
                        tvProgress.text = "${it.confirmCount}/${it.totalCount}"
                        // max is set before progress, so a confirmCount above the old max is not
                        // clamped to it.
                        progressBar.max = it.totalCount
                        progressBar.progress = it.confirmCount
                        tvClassName.text = it.className
                        tvObject.text = it.sendObject
                        // A new photo adapter is created on every bind, so this field holds only
                        // the adapter of the last row bound.
                        photoAdapter = PhotoGridAdapter(activity!!, it.fileUrls.toMutableList())
                        rvPhoto.adapter = photoAdapter
                        rvPhoto.layoutManager = GridLayoutManager(activity!!, 3)
                        // The more-options button appears only for a teacher, only on an item
                        // marked as operable, and only while nobody has confirmed it yet.
                        ivMore.visibility = if (isTeacher()&&it.isOperation&&it.confirmCount==0) {
                            View.VISIBLE
                        } else {
                            View.GONE
                        }
                        llProgress.visibility = if (isTeacher()) {
                            View.VISIBLE
                        } else {
                            View.GONE
                        }
                        tvSendUserName.text = it.teacherName
                        if (isTeacher()) {

                            //老师界面
                            tvCorrect.text = if (it.isConfirm == 1) "查看签字统计" else "查看统计"

                            tvCorrect.textColorResource = R.color.theme
                        } else {
                            //学生界面
                            when (NotifyConfirmState.getState(it.state)) {
                                NotifyConfirmState.CONFIRMED -> {
                                    //已确认
                                    tvCorrect.text = if (it.isConfirm == 1) "已签字确认" else "已确认"

                                    tvCorrect.textColorResource = R.color.text_color_gray
                                }
                                NotifyConfirmState.UNCONFIRMED -> {
                                    //未确认
                                    tvCorrect.text = if (it.isConfirm == 1) "签字确认" else "确认"
                                    tvCorrect.textColorResource = R.color.theme
                                }
                                else -> {
                                }
                            }
                        }
                    }
                    // These handlers capture the position from bind time and read list[position]
                    // only when clicked.
                    ivMore.setOnClickListener {
                        showBottom(position)
                    }
                    tvCorrect.setOnClickListener {
                        NotifyDetailActivity.start(
                            this@NotifyFragment.context!!,
                            list[position].id,
                            classGuid
                        )
                    }
                }

            }
        }
    }
    /**
     * The popup view and its three buttons are inflated once and reused for every row, which is
     * why showBottom sets their listeners again on each call.
     */
    val popupView by lazy {
        View.inflate(context, R.layout.class_more_option_notify, null)
    }
    val tvDelete by lazy {
        popupView.findViewById<TextView>(R.id.tvDelete)
    }
    val tvEdit by lazy {
        popupView.findViewById<TextView>(R.id.tvEdit)
    }
    val tvCancel by lazy {
        popupView.findViewById<TextView>(R.id.tvCancel)
    }

    /**
     * Opens the bottom menu for the row at position. The new listeners replace the old ones, so
     * delete and edit act on this row's item.
     */
    fun showBottom(position: Int) {
        activity?.run {
            popupWindow = showBottomPop(this, popupView)
            tvDelete.setOnClickListener {
                popupWindow.dismiss()
                showTextDialog(this, "是否确认删除通知!") {
                    // Only the request is sent here; the result comes back through the deleteType
                    // observer, which reloads the list.
                    viewModel.deleteNotify(list[position].id)
                }

            }
            tvEdit.setOnClickListener {
                popupWindow.dismiss()
                // Opens the publish screen with the true flag and the chosen item, passing along
                // this fragment's class id and school id.
                PublishNotifyActivity.start(
                    this@NotifyFragment.activity!!,
                    classGuid,
                    schoolId,
                    true,
                    list[position]
                )
            }
            tvCancel.setOnClickListener { popupWindow.dismiss() }
        }

    }

    var pageIndex = 1
    /**
     * Read from the arguments and defaults to ALL when absent. It is compared with the enum
     * constants by equality in observe and in getNotifyList.
     */
    val notifyEnum: Serializable by lazy {
        arguments?.getSerializable(NOTIFY_ENUM) ?: NotifyEnum.ALL
    }
    val classGuid by lazy {
        arguments?.getString("key_class_id") ?: ""
    }

    /**
     * Defaults to 0 when the arguments do not hold this key.
     */
    val schoolId: Long by lazy {
        arguments?.getLong("key_school_id", 0) ?: 0
    }

    /**
     * Called by the recycler's load-more footer and asks for the next page.
     */
    override fun onLoadMore() {
        getNotifyList(false)
    }

    /**
     * Moves pageIndex and then asks for that page. For example, after pages 1 and 2 a load-more
     * asks for 3, while a refresh asks for 1. ALL and MINE use the teacher query and differ only
     * in the boolean. UNCONFIRMED and STUDENT_ALL use the student query with 1 and 0.
     */
    fun getNotifyList(isRefresh: Boolean) {
        if (isRefresh) {
            pageIndex = 1
        } else {
            pageIndex++
        }
        if (notifyEnum == NotifyEnum.ALL) {
            viewModel.getTeacherList(classGuid, pageIndex, true)
        } else if (notifyEnum == NotifyEnum.MINE) {
            viewModel.getTeacherList(classGuid, pageIndex, false)
        } else if (notifyEnum == NotifyEnum.UNCONFIRMED) {
            viewModel.getStudentList(1, pageIndex)
        } else if (notifyEnum == NotifyEnum.STUDENT_ALL) {
            viewModel.getStudentList(0, pageIndex)
        }
    }

    companion object {
        private const val NOTIFY_ENUM = "notify_enum"
        /**
         * The bundle keys must match the ones the lazy properties read, or those properties fall
         * back to their defaults.
         */
        fun newInstance(notifyEnum: NotifyEnum, classGuid: String, schoolId: Long): Fragment {
            return NotifyFragment().apply {
                arguments = bundleOf(
                    NOTIFY_ENUM to notifyEnum,
                    "key_class_id" to classGuid,
                    "key_school_id" to schoolId
                )
            }
        }
    }

    /**
     * First load of the screen, from page 1.
     */
    override fun initData() {
        getNotifyList(true)
    }

    /**
     * Most notice events reload page 1. A create event instead puts the pushed notice at the top
     * without a request.
     */
    override fun mainThreadEvent(mainEvent: MainEvent<*>) {
        when (mainEvent.code) {
            Code.CLASS_PUBLISH_NOTIFY_SUCCESS -> {
                getNotifyList(true)
            }
            Code.CLASS_CONFIRM_NOTIFY -> {
                getNotifyList(true)
            }
            Code.IM_CUSTOM_MSG_NOTIFY_CREATE -> {
                (mainEvent.data as? MsgDataModel)?.let {
                    try {
                        it.notifyVO?.let {
                            // The new item goes to index 0, so header flags are rebuilt from the
                            // start of the whole list and lastShowTimeItem is updated. Any
                            // exception in this block is caught and ignored.
                            list.add(0, it)
                            updateShowTimeItem(list, true, true)
                            requireView().findViewById<MaskView>(R.id.maskView).visibility =
                                View.GONE
                            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).visibility =
                                View.VISIBLE
                            adapter.notifyDataSetChanged()
                        }
                    } catch (e: Exception) {

                    }

                }
            }
            Code.IM_CUSTOM_MSG_NOTIFY_DELETE -> {
                getNotifyList(true)
            }
            Code.IM_CUSTOM_MSG_NOTIFY_STATUS_CHANGE -> {
                getNotifyList(true)
            }
            Code.IM_CUSTOM_MSG_NOTIFY_UPDATE -> {
                getNotifyList(true)
            }
            else -> {}
        }
    }

    // ids of the items that show a date header
    private val timedItems: MutableSet<Long> = mutableSetOf()

    /**
     * The lookup is by id, so two items with the same id share one header flag.
     */
    fun needShowTime( notifyModel: NotifyModel): Boolean {
        return timedItems.contains(notifyModel.id)
    }

    /**
     * Walks the items in order and flags each item whose day differs from the current header
     * item's day. fromStart clears all flags and starts with no previous item. update decides
     * whether the final header item is saved for the next page.
     */
    fun updateShowTimeItem(items: List<NotifyModel>, fromStart: Boolean, update: Boolean) {
        if (fromStart) {
            timedItems.clear()
        }
        // Carrying the previous pages' header item means a page that opens on the same day as the
        // end of the last page shows no second header for that day.
        var last: NotifyModel? = if (fromStart) null else lastShowTimeItem
        for (now in items) {
            if (setShowTimeFlag(now, last)) {
                last = now
            }
        }
        if (update) {
            lastShowTimeItem = last
        }
    }

    private fun setShowTime(notifyModel: NotifyModel, show: Boolean) {
        if (show) {
            timedItems.add(notifyModel.id)
        } else {
            timedItems.remove(notifyModel.id)
        }
    }

    /**
     * Returns true when now becomes the new header item. For days A, A, B: the first A has no
     * previous item, so it gets a header and returns true; the second A matches, so it is
     * unflagged and returns false; B differs, so it gets a header.
     */
    private fun setShowTimeFlag(now: NotifyModel, last: NotifyModel?): Boolean {
        var replaceLast = true
        if (last == null) {
            setShowTime(now, true)
        } else {
            // The day strings from TimeUtil are compared, so items on the same calendar day group
            // together whatever their time of day.
            if (TimeUtil.getYMDForString(last.sendTime) == TimeUtil.getYMDForString(now.sendTime)) {
                setShowTime(now, false)
                replaceLast = false
            } else {
                setShowTime(now, true)
            }
        }
        return replaceLast
    }

    /**
     * Turns on bus delivery so that mainThreadEvent receives the publish and notice events.
     */
    override fun useEventBus(): Boolean {
        return true
    }

    /**
     * A tap on a row opens the detail screen for that row's notice in this class.
     */
    override fun onItemClick(view: View?, holder: ViewHolder?, position: Int) {
        NotifyDetailActivity.start(context!!, list[position].id, classGuid)
    }

    /**
     * Returning false leaves long presses unhandled here.
     */
    override fun onItemLongClick(view: View?, holder: ViewHolder?, position: Int): Boolean {
        return false
    }
}
