/*
 * Shows paged homework search results in a list, driven by search keywords posted as events. A
 * search event sets the page to 1 and asks the view model for homework. The list's load-more
 * callback moves to the next page and asks again with the same keyword. One observer on the view
 * model's homeworkList replaces the rows on page 1 and appends them on later pages. It shows an
 * empty-search mask when page 1 returns nothing, and tapping a row routes to a homework detail
 * screen.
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
import kotlinx.android.synthetic.main.fragment_homework_search.*

class HomeworkSearchFragment : BaseFragment<GlobalAllSearchViewModel>(), SwipeMenuRecyclerView.LoadMoreListener,
    OnItemClickListener {

    // The adapter is built on this same list object, and the observer changes it in place and then
    // notifies the adapter, so assigning a new list here would detach it from the adapter.
    var list = mutableListOf<GlobalSearchModel>()
    val adapter by lazy {
        // context!! throws if the adapter is first touched while the fragment has no context; its
        // first use is in initView.
        object : CommAdapter<GlobalSearchModel>(context!!, R.layout.im_item_search, list) {
            override fun convert(holder: ViewHolder?, t: GlobalSearchModel?, position: Int) {
                super.convert(holder, t, position)
                holder?.run {
                    val ivHeader = getView<ImageView>(R.id.ivHeader)
                    val tvTitle = getView<TextView>(R.id.tvTitle)
                    val tvClassName = getView<TextView>(R.id.tvClassName)
                    // Every row shows the same homework icon, and only the title and class name
                    // come from the model.
                    ivHeader.setImageResource(R.drawable.main_class_homework)
                    t?.run {
                        tvTitle.text = t.title
                        tvClassName.text = t.className
                    }

                }
            }


        }

    }
    // Page number of the last request; 1 means the next result replaces the list instead of
    // appending to it.
    var pageIndex = 1
    // Last keyword received from a search event; load-more reuses it so later pages match the
    // first one.
    var keyWord = ""


    override fun initData() {
    }

    override fun initLayout() = R.layout.fragment_homework_search

    override fun getViewModelClass() = GlobalAllSearchViewModel::class.java

    override fun useEventBus(): Boolean {
        return true
    }

    override fun initView(savedInstanceState: Bundle?) {
        val layoutManager = LinearLayoutManager(context!!)
        val footView = LoadMoreFootView(context!!)
        recyclerView.addFooterView(footView)
        recyclerView.setLoadMoreView(footView)
        recyclerView.setLoadMoreListener(this)
        recyclerView.adapter = adapter
        recyclerView.layoutManager = layoutManager
        // Paging starts with nothing more to load, so the footer asks for no page before a search.
        recyclerView.loadMoreFinish(true, false)
        adapter.setOnItemClickListener(this)
        observe()
    }

    private fun observe() {
        viewModel.homeworkList.observe(viewLifecycleOwner, Observer {
            // For a non-empty result on page 1, the old rows are cleared first, so a new search
            // after three loaded pages drops them all; hasNext then decides whether the footer
            // offers more.
            if (it.list.size > 0) {
                if (isRefresh()){
                    list.clear()
                }
                maskView.visibility = View.GONE
                recyclerView.visibility = View.VISIBLE
                list.addAll(it.list)
                adapter.notifyDataSetChanged()
                recyclerView.loadMoreFinish(false, it.hasNext)
            } else {
                // An empty page 1 means no matches, so the mask shows the empty state, while an
                // empty later page only stops further paging.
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

    fun isRefresh() = pageIndex == 1


    // true resets to page 1 and false advances by one, so after pages 1 and 2 a load-more requests
    // page 3.
    fun getList(isRefresh: Boolean) {
        if (isRefresh) {
            pageIndex = 1
        } else {
            pageIndex++
        }
        viewModel.searchHomework(keyWord, pageIndex)

    }

    override fun onLoadMore() {
        getList(false)
    }

    override fun onItemClick(view: View?, holder: ViewHolder?, position: Int) {
        // Reads the tapped row's id and class guid to pass as extras on the detail route.
        var model = list[position]
        ARouter.getInstance().build("/class/HomeworkDetail")
            .withLong("key_homework_id", model.id)
            .withString("key_class_id", model.classGuid)
            .navigation()
    }

    // Returning false leaves long presses unhandled.
    override fun onItemLongClick(view: View?, holder: ViewHolder?, position: Int) = false


    override fun mainThreadEvent(mainEvent: MainEvent<*>) {
        // Only IM_SEARCH events are handled, and their data is cast to String, so any other
        // payload type throws here.
        if (mainEvent.code == Code.IM_SEARCH) {
            keyWord = mainEvent.data as String
            getList(true)
        }

    }


    companion object {
        fun newInstance(): HomeworkSearchFragment {
            return HomeworkSearchFragment()
        }
    }

}
