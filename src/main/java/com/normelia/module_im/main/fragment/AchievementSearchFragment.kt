/*
 * Shows achievement search results for a keyword and fetches them page by page through
 * GlobalAllSearchViewModel. An IM_SEARCH event sets keyWord and reloads from page 1. Scrolling to
 * the footer calls onLoadMore, which asks for the next page. Results come back through the
 * achievementList LiveData. There, pageIndex decides whether rows are replaced or appended, and
 * whether an empty result shows the empty mask or only ends paging. Tapping a row opens an
 * achievement screen chosen by the user's role.
 */
package com.normelia.module_im.main.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.android.arouter.launcher.ARouter
import com.normelia.module.common.adapter.CommAdapter
import com.normelia.module.common.adapter.OnItemClickListener
import com.normelia.module.common.adapter.ViewHolder
import com.normelia.module.common.app.Code
import com.normelia.module.common.app.MainEvent
import com.normelia.module.common.base.BaseFragment
import com.normelia.module.common.emptyView.MaskView
import com.normelia.module.common.model.GlobalSearchModel
import com.normelia.module.common.model.ListModel
import com.normelia.module.common.widget.LoadMoreFootView
import com.normelia.module_im.R
import com.normelia.module_im.main.viewModel.GlobalAllSearchViewModel
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView

class AchievementSearchFragment : BaseFragment<GlobalAllSearchViewModel>(), SwipeMenuRecyclerView.LoadMoreListener, OnItemClickListener {
    override fun mainThreadEvent(mainEvent: MainEvent<*>) {
        // The data is cast straight to String, so an IM_SEARCH event with any other payload throws
        // here.
        if (mainEvent.code == Code.IM_SEARCH) {
            keyWord = mainEvent.data as String
            getList(true)
        }
    }

    override fun useEventBus(): Boolean {
        return true
    }

    override fun getViewModelClass(): Class<GlobalAllSearchViewModel> {
        return GlobalAllSearchViewModel::class.java
    }

    override fun initLayout(): Int {
        return R.layout.im_fragment_achievement_search
    }

    /**
     * The adapter is built over this same list, so clearing or adding to it and then calling
     * notifyDataSetChanged changes the rows; onItemClick also reads from it by position.
     */
    var list: MutableList<GlobalSearchModel> = ArrayList()

    /**
     * Lazy, so context!! is only read on first use, which is in initView once the fragment is
     * attached.
     */
    val adapter: CommAdapter<GlobalSearchModel> by lazy {
        object : CommAdapter<GlobalSearchModel>(context!!, R.layout.im_item_search, list) {
            override fun convert(holder: ViewHolder?, t: GlobalSearchModel?, position: Int) {
                super.convert(holder, t, position)
                if (holder != null) {
                    val ivHeader = holder.getView<ImageView>(R.id.ivHeader)
                    val tvTitle = holder.getView<TextView>(R.id.tvTitle)
                    val tvClassName = holder.getView<TextView>(R.id.tvClassName)
                    // Every row gets the same achievement icon whatever the model holds.
                    ivHeader.setImageResource(R.drawable.comm_achievement_icon)
                    if (t != null) {
                        tvTitle.setText(t.title)
                        tvClassName.setText(t.className)
                    }
                }
            }
        }
    }

    override fun onItemClick(view: View?, holder: ViewHolder?, position: Int) {
        val model = list[position]
        // Teachers open the achievement itself, parents and others open the ranking
        if (isTeacher()) {
            ARouter.getInstance().build("/class/Achievement")
                    .withLong("key_achievement_id", model.id)
                    .withString("key_class_id", model.classGuid)
                    .navigation()
        } else if (isParent()) {
            // For parents the route also passes the row's studentGuid as key_user_guid.
            ARouter.getInstance().build("/class/AchievementRank")
                    .withLong("key_achievement_id", model.id)
                    .withString("key_class_id", model.classGuid)
                    .withString("key_user_guid", model.studentGuid)
                    .navigation()
        } else {
            ARouter.getInstance().build("/class/AchievementRank")
                    .withLong("key_achievement_id", model.id)
                    .withString("key_class_id", model.classGuid)
                    .navigation()
        }
    }

    /**
     * Page numbers start at 1, and isRefresh is true exactly when this is 1.
     */
    var pageIndex = 1
    var keyWord: String = ""
    override fun initView(savedInstanceState: Bundle?) {
        val layoutManager = LinearLayoutManager(context!!)
        val footView = LoadMoreFootView(context!!)
        requireView().findViewById<SwipeMenuRecyclerView>(R.id.recyclerView).addFooterView(footView)
        requireView().findViewById<SwipeMenuRecyclerView>(R.id.recyclerView).setLoadMoreView(footView)
        requireView().findViewById<SwipeMenuRecyclerView>(R.id.recyclerView).setLoadMoreListener(this)
        requireView().findViewById<SwipeMenuRecyclerView>(R.id.recyclerView).adapter = adapter
        requireView().findViewById<SwipeMenuRecyclerView>(R.id.recyclerView).layoutManager = layoutManager
        // The footer starts with no more data, so scrolling to the end triggers no load before
        // any search.
        requireView().findViewById<SwipeMenuRecyclerView>(R.id.recyclerView).loadMoreFinish(true, false)
        adapter.setOnItemClickListener(this)
        observe()
    }


    private fun observe() {
        // Bound to viewLifecycleOwner, so results stop arriving once the fragment's view is
        // destroyed.
        viewModel.achievementList.observe(viewLifecycleOwner, Observer<ListModel<GlobalSearchModel>> { model ->
            if (model.list.size > 0) {
                // isRefresh is read when the result arrives, from the current pageIndex. For
                // example, if onLoadMore moves pageIndex to 2 before the page-1 result arrives,
                // that result is appended instead of replacing the rows.
                if (isRefresh) {
                    list.clear()
                }
                requireView().findViewById<MaskView>(R.id.maskView).visibility = View.GONE
                requireView().findViewById<SwipeMenuRecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
                list.addAll(model.list)
                adapter.notifyDataSetChanged()
                // Loading more stays enabled only while the result reports hasNext.
                requireView().findViewById<SwipeMenuRecyclerView>(R.id.recyclerView).loadMoreFinish(false, model.hasNext)
            } else {
                // An empty first page shows the empty-search mask and hides the list.
                if (isRefresh) {
                    requireView().findViewById<MaskView>(R.id.maskView).visibility = View.VISIBLE
                    requireView().findViewById<SwipeMenuRecyclerView>(R.id.recyclerView).visibility = View.INVISIBLE
                    requireView().findViewById<MaskView>(R.id.maskView).showSearchEmpty(viewModel.search)
                } else {
                    // An empty later page keeps the existing rows and just stops further
                    // load-more.
                    requireView().findViewById<SwipeMenuRecyclerView>(R.id.recyclerView).loadMoreFinish(false, false)
                }
            }
        })
    }

    /**
     * Nothing loads on start; the first request comes only from a search event.
     */
    override fun initData() {}

    override fun onLoadMore() {
        getList(false)
    }

    /**
     * pageIndex changes before the request is sent, for example 1 becomes 2 on load-more. A
     * refresh always sets it back to 1, and the current keyWord is sent each time.
     */
    fun getList(isRefresh: Boolean) {
        if (isRefresh) {
            pageIndex = 1
        } else {
            pageIndex += 1
        }
        viewModel.searchAchievement(keyWord, pageIndex)
    }

    val isRefresh: Boolean
        get() = pageIndex == 1

    override fun onItemLongClick(view: View?, holder: ViewHolder?, position: Int): Boolean {
        // Returning false leaves long presses unconsumed.
        return false
    }

    companion object {
        /**
         * Takes no arguments, since the keyword arrives later through the search event.
         */
        fun newInstance(): AchievementSearchFragment {
            return AchievementSearchFragment()
        }
    }
}
