/*
 * Shows paged search results for class notices and opens a notice's detail page when a row is
 * tapped. A search starts when a main-thread event with code IM_SEARCH brings a keyword:
 * getList(true) resets pageIndex to 1 and asks the view model for that page, and scrolling to the
 * footer asks for the next page through onLoadMore. Each page comes back through the notifyList
 * LiveData, whose observer reads pageIndex through isRefresh to decide between replacing and
 * appending rows. The fragment and its adapter share `list`, so the row positions the adapter
 * reports index straight into it.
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
import com.normelia.module.common.widget.LoadMoreFootView
import com.normelia.module_im.R
import com.normelia.module_im.main.viewModel.GlobalAllSearchViewModel
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView
import kotlinx.android.synthetic.main.im_fragment_notify_search.view.*

/*
 * @Description 班课通知搜索
 */
class NotifySearchFragment : BaseFragment<GlobalAllSearchViewModel>(), SwipeMenuRecyclerView.LoadMoreListener,
    OnItemClickListener {

    companion object {
        fun newInstance(): NotifySearchFragment {
            return NotifySearchFragment()
        }
    }

    // The adapter is built on this same list object, so rows change only when the list is mutated
    // and notifyDataSetChanged is called.
    var list = mutableListOf<GlobalSearchModel>()
    val adapter: CommAdapter<GlobalSearchModel> by lazy {
        // Built lazily on first use in initView, when the fragment is attached and context is
        // non-null.
        object : CommAdapter<GlobalSearchModel>(context!!, R.layout.im_item_search, list) {
            override fun convert(holder: ViewHolder?, t: GlobalSearchModel?, position: Int) {
                super.convert(holder, t, position)
                holder?.run {
                    val ivHeader = getView<ImageView>(R.id.ivHeader)
                    val tvTitle = getView<TextView>(R.id.tvTitle)
                    val tvClassName = getView<TextView>(R.id.tvClassName)
                    // Every row shows the same notice icon; only the title and class name come
                    // from the model.
                    ivHeader.setImageResource(R.drawable.comm_notify_detail_icon)
                    t?.run {
                        tvTitle.text = t.title
                        tvClassName.text = t.className
                    }
                }
            }
        }
    }

    // Pages are 1-based, and page 1 means a fresh search whose results replace the current ones.
    var pageIndex = 1
    var keyWord = ""
    // Returning true is what lets mainThreadEvent receive the search keyword.
    override fun useEventBus(): Boolean {
        return true
    }

    override fun getViewModelClass(): Class<GlobalAllSearchViewModel> {
        return GlobalAllSearchViewModel::class.java
    }

    override fun initLayout(): Int {
        return R.layout.im_fragment_notify_search
    }

    override fun initData() {
    }

    override fun initView(savedInstanceState: Bundle?) {
        val layoutManager = LinearLayoutManager(context!!)
        val footView = LoadMoreFootView(context!!)
        requireView().recyclerView.addFooterView(footView)
        requireView().recyclerView.setLoadMoreView(footView)
        requireView().recyclerView.setLoadMoreListener(this)
        requireView().recyclerView.adapter = adapter
        requireView().recyclerView.layoutManager = layoutManager
        // Before any search has run, load-more is marked as having no more data so scrolling to
        // the footer asks for no page.
        requireView().recyclerView.loadMoreFinish(true, false)
        adapter.setOnItemClickListener(this)

        observe()
    }

    override fun onItemClick(view: View?, holder: ViewHolder?, position: Int) {
        // Indexes the shared list by adapter position, so the list must match what the adapter is
        // showing.
        val model = list[position]
        // The detail page gets the notice's class guid and notice id as extras.
        ARouter.getInstance().build("/class/NotifyDetail")
            .withString("key_class_id", model.classGuid)
            .withLong("key_notify_id", model.id)
            .navigation()
    }

    override fun onItemLongClick(view: View?, holder: ViewHolder?, position: Int): Boolean {
        return false
    }

    override fun onLoadMore() {
        getList(false)
    }

    private fun observe() {
        viewModel.notifyList.observe(viewLifecycleOwner, Observer { model ->
            if (model.list.size > 0) {
                // This reads pageIndex when the result arrives, so page 1 clears the old results
                // before the new ones are added.
                if (isRefresh()) {
                    list.clear()
                }
                requireView().maskView.visibility = View.GONE
                requireView().recyclerView.visibility = View.VISIBLE
                list.addAll(model.list)
                adapter.notifyDataSetChanged()
                // The footer keeps offering more pages only while the server reports hasNext.
                requireView().recyclerView.loadMoreFinish(false, model.hasNext)
            } else {
                // An empty first page shows the empty-search mask; an empty later page just tells
                // the footer there is no more data.
                if (isRefresh()) {
                    requireView().maskView.visibility = View.VISIBLE
                    requireView().recyclerView.visibility = View.INVISIBLE
                    requireView().maskView.showSearchEmpty(viewModel.search)
                } else {
                    requireView().recyclerView.loadMoreFinish(false, false)
                }
            }
        })
    }

    fun isRefresh(): Boolean {
        return pageIndex == 1
    }

    // For example, with pageIndex 3, getList(false) asks for page 4 and getList(true) asks for
    // page 1.
    fun getList(isRefresh: Boolean) {
        if (isRefresh)
            pageIndex = 1
        else
            pageIndex += 1

        viewModel.searchNotify(keyWord, pageIndex)
    }

    override fun mainThreadEvent(mainEvent: MainEvent<*>) {
        if (mainEvent.code == Code.IM_SEARCH) {
            // Assumes IM_SEARCH events carry a String; any other type throws ClassCastException
            // here.
            keyWord = mainEvent.data as String
            getList(true)
        }
    }
}
