package com.normelia.module_im.main.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.normelia.module.common.adapter.CommAdapter
import com.normelia.module.common.adapter.OnItemClickListener
import com.normelia.module.common.adapter.ViewHolder
import com.normelia.module.common.app.Code
import com.normelia.module.common.app.MainEvent
import com.normelia.module.common.base.BaseFragment
import com.normelia.module.common.model.UserModel
import com.normelia.module.common.widget.LoadMoreFootView
import com.normelia.module_im.R
import com.normelia.module_im.main.activity.PersonalInfoActivity
import com.normelia.module_im.uikit.common.ui.imageview.HeadImageView
import com.normelia.module_main.viewModel.GlobalSearchViewModel
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView
import kotlinx.android.synthetic.main.im_fragment_contact_search.*

/** The 联系人 tab: the people search (everyone by name, paged) of the search event's keyword; a row opens the card. */
class ContactSearchFragment : BaseFragment<GlobalSearchViewModel>(), SwipeMenuRecyclerView.LoadMoreListener, OnItemClickListener {
    companion object {
        fun newInstance(): Fragment = ContactSearchFragment()
    }

    var list = mutableListOf<UserModel>()
    val adapter by lazy {
        object : CommAdapter<UserModel>(context!!, R.layout.main_item_search_user, list) {
            override fun convert(holder: ViewHolder?, t: UserModel?, position: Int) {
                super.convert(holder, t, position)
                holder?.run {
                    t?.let {
                        getView<HeadImageView>(R.id.ivHeader).loadBuddyAvatar(it.userGuid)
                        getView<TextView>(R.id.tvName).text = it.nickName
                    }
                }
            }
        }
    }
    var pageIndex = 1
    var keyWord = ""

    override fun getViewModelClass() = GlobalSearchViewModel::class.java

    override fun initLayout() = R.layout.im_fragment_contact_search

    override fun useEventBus() = true

    override fun initView(savedInstanceState: Bundle?) {
        val footView = LoadMoreFootView(context!!)
        recyclerView.addFooterView(footView)
        recyclerView.setLoadMoreView(footView)
        recyclerView.setLoadMoreListener(this)
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(context!!)
        recyclerView.loadMoreFinish(false, true)
        adapter.setOnItemClickListener(this)
        viewModel.userList.observe(this, Observer {
            if (it.list.isNotEmpty()) {
                if (pageIndex == 1) list.clear()
                maskView.visibility = View.GONE
                recyclerView.visibility = View.VISIBLE
                list.addAll(it.list)
                adapter.notifyDataSetChanged()
                recyclerView.loadMoreFinish(false, it.hasNext)
            } else if (pageIndex == 1) {
                maskView.visibility = View.VISIBLE
                recyclerView.visibility = View.INVISIBLE
                maskView.showSearchEmpty(keyWord)
            } else {
                recyclerView.loadMoreFinish(false, false)
            }
        })
    }

    override fun initData() {
    }

    override fun onLoadMore() {
        viewModel.getUserList(keyWord, ++pageIndex)
    }

    override fun onItemClick(view: View?, holder: ViewHolder?, position: Int) {
        PersonalInfoActivity.start(context!!, list[position].userGuid)
    }

    override fun onItemLongClick(view: View?, holder: ViewHolder?, position: Int) = false

    override fun mainThreadEvent(mainEvent: MainEvent<*>) {
        if (mainEvent.code == Code.IM_SEARCH) {
            keyWord = mainEvent.data as String
            pageIndex = 1
            viewModel.getUserList(keyWord, pageIndex)
        }
    }
}
