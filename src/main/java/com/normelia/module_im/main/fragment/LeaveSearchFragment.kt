/*
 * Shows paged keyword search results for leave records and opens a record's detail screen when a
 * row is tapped. A search event resets paging to page 1 and asks the view model to search, and
 * scrolling to the end asks for the next page. Results arrive through the view model's leaveList,
 * where the current pageIndex decides whether rows are replaced or appended, and whether an empty
 * result shows the empty mask or only ends paging. The adapter and the fragment share one mutable
 * list, so it is changed in place.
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
import com.normelia.module.common.model.GlobalSearchModel
import com.normelia.module.common.model.ListModel
import com.normelia.module.common.widget.LoadMoreFootView
import com.normelia.module_im.R
import com.normelia.module_im.main.viewModel.GlobalAllSearchViewModel
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView

import kotlinx.android.synthetic.main.fragment_leave_search.*

class LeaveSearchFragment : BaseFragment<GlobalAllSearchViewModel>(), SwipeMenuRecyclerView.LoadMoreListener, OnItemClickListener {

    var list: MutableList<GlobalSearchModel> = mutableListOf()
    // Built lazily because it needs the attached context; it holds the list reference given here,
    // so the list must be cleared and filled rather than reassigned.
    val adapter: CommAdapter<GlobalSearchModel> by lazy {
        object : CommAdapter<GlobalSearchModel>(
            context!!,
            R.layout.im_item_search,
            list
        ) {
            override fun convert(holder: ViewHolder?, t: GlobalSearchModel?, position: Int) {
                super.convert(holder, t, position)
                holder?.apply {
                    val ivHeader = getView<ImageView>(R.id.ivHeader)
                    val tvTitle = getView<TextView>(R.id.tvTitle)
                    val tvClassName = getView<TextView>(R.id.tvClassName)

                    // Every row gets the same icon, whatever the model holds.
                    ivHeader.setImageResource(R.drawable.comm_leave_icon)
                    t?.apply {
                        tvTitle.text = title
                        tvClassName.text = className
                    }
                }
            }
        }
    }

    // Page 1 marks a fresh search; isRefresh and the observer both rely on this value.
    var pageIndex: Int = 1
    var keyWord: String = ""

    override fun getViewModelClass(): Class<GlobalAllSearchViewModel> {
        return GlobalAllSearchViewModel::class.java
    }

    override fun initLayout(): Int {
        return R.layout.fragment_leave_search
    }

    override fun initView(savedInstanceState: Bundle?) {
        val layoutManager = LinearLayoutManager(context!!)
        val loadMoreView = LoadMoreFootView(context!!)
        recyclerView.addFooterView(loadMoreView)
        recyclerView.setLoadMoreView(loadMoreView)
        recyclerView.setLoadMoreListener(this)
        recyclerView.adapter = adapter
        recyclerView.layoutManager = layoutManager
        // Starts the footer with empty data and no further page, so no load-more fires before the
        // first search.
        recyclerView.loadMoreFinish(true, false);
        adapter.setOnItemClickListener(this)

        observe()
    }

    private fun observe() {
        viewModel.leaveList.observe(viewLifecycleOwner, Observer<ListModel<GlobalSearchModel>> {
            if (it.list.size > 0) {
                // pageIndex is already updated when the request is made, so a page 1 result
                // replaces the rows while a page 2 result is appended.
                if (isRefresh()) {
                    this@LeaveSearchFragment.list.clear()
                }
                maskView.visibility = View.GONE
                recyclerView.visibility = View.VISIBLE
                this@LeaveSearchFragment.list.addAll(it.list)
                adapter.notifyDataSetChanged()

                recyclerView.loadMoreFinish(false, it.hasNext)
            } else {
                // An empty first page shows the empty mask with the view model's search value,
                // while an empty later page only stops further loading.
                if (isRefresh()) {
                    maskView.visibility = View.VISIBLE
                    recyclerView.visibility = View.INVISIBLE
                    maskView.showSearchEmpty(viewModel.search)
                } else {
                    recyclerView.loadMoreFinish(false, false)
                }
            }
        })
    }

    override fun initData() {

    }

    fun isRefresh() = pageIndex == 1

    fun getList(isRefresh: Boolean) {
        // A refresh sets the page back to 1, and otherwise the page is incremented first, e.g.
        // from 1 to 2, before the request.
        if(isRefresh){
            pageIndex = 1
        }else{
            pageIndex++
        }
        viewModel.searchLeave(keyWord, pageIndex)
    }

    override fun useEventBus(): Boolean {
        return true
    }

    override fun mainThreadEvent(mainEvent: MainEvent<*>) {
        if (mainEvent.code == Code.IM_SEARCH) {
            // The event data is cast to String, so any other type throws ClassCastException.
            keyWord = mainEvent.data as String
            getList(true)
        }
    }

    override fun onLoadMore() {
        getList(false)
    }

    override fun onItemClick(view: View?, holder: ViewHolder?, position: Int) {
        // position indexes the shared list directly, which matches the adapter's rows.
        val model = list[position]
        ARouter.getInstance().build("/class/LeaveDetail").withLong("key_leave_id", model.id).navigation()
    }

    // Returning false leaves the long click unconsumed.
    override fun onItemLongClick(view: View?, holder: ViewHolder?, position: Int) = false

    companion object {
        fun newInstance() = LeaveSearchFragment()
    }
}
