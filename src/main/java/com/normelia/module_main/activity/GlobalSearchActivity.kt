/*
 * Runs a paged user search by keyword and lists the matches, with a click on a row opening that
 * user's profile. Pressing the search button or the keyboard's search action stores the query and
 * requests page 1; scrolling to the end requests the next page. Each result reaches the Activity
 * through the view model's userList LiveData. The observer treats the current pageIndex as the
 * marker for whether a result replaces the list (page 1) or is appended.
 */
package com.normelia.module_main.activity

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.normelia.module.common.adapter.CommAdapter
import com.normelia.module.common.adapter.ViewHolder
import com.normelia.module.common.base.BaseActivity
import com.normelia.module.common.model.UserModel
import com.normelia.module.common.widget.LoadMoreFootView
import com.normelia.module_im.main.activity.PersonalInfoActivity
import com.normelia.module_im.uikit.common.ui.imageview.HeadImageView
import com.normelia.module_main.R
import com.normelia.module_main.viewModel.GlobalSearchViewModel
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView
import kotlinx.android.synthetic.main.main_activity_global_search.*

@Route(path="/main/GlobalSearch")
class GlobalSearchActivity : BaseActivity<GlobalSearchViewModel>() ,SwipeMenuRecyclerView.LoadMoreListener{
    override fun getViewModelClass(): Class<GlobalSearchViewModel> {
        return GlobalSearchViewModel::class.java
    }

    override fun initLayout(): Int {
        return R.layout.main_activity_global_search;
    }

    //搜索条件
    var pageIndex=1
    // Holds the last submitted query, so load-more pages keep using it even if the text field has
    // been edited since.
    var keyWord=""
    // Backing list shared with the adapter; the observer changes it in place and then notifies the
    // adapter.
    var list = mutableListOf<UserModel>()
    val adapter by lazy {
        object : CommAdapter<UserModel>(this, R.layout.main_item_search_user, list) {
            override fun convert(holder: ViewHolder?, t: UserModel?, position: Int) {
                super.convert(holder, t, position)
                holder?.apply {
                    val ivHeader = holder.getView<HeadImageView>(R.id.ivHeader)
                    val tvName = holder.getView<TextView>(R.id.tvName)
                    t?.apply {
                        ivHeader.loadBuddyAvatar(t.userGuid)
                        tvName.text=t.nickName
                    }
                }
            }

            override fun onItemClick(view: View?, holder: ViewHolder?, position: Int) {
                super.onItemClick(view, holder, position)
               var model=datas[position]
                PersonalInfoActivity.start(this@GlobalSearchActivity,model.userGuid)
            }
        }
    }




    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        val footView= LoadMoreFootView(this)
        recyclerView.addFooterView(footView)
        recyclerView.setLoadMoreView(footView)
        recyclerView.setLoadMoreListener(this)
        recyclerView.adapter=adapter
        recyclerView.layoutManager=LinearLayoutManager(this)
        recyclerView.loadMoreFinish(false,true)
        observe()

        tvSearch.setOnClickListener(this)
        searchEdit.setOnEditorActionListener(object :TextView.OnEditorActionListener{
            override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId==EditorInfo.IME_ACTION_SEARCH){
                    search()
                }
                // Returning false lets the editor go on with its default handling of the action;
                // unlike the button path, the keyboard is not hidden here.
                return false
            }

        })




    }

    override fun onWidgetClick(v: View?) {
        super.onWidgetClick(v)
        if (v?.id==R.id.tvSearch){
            hideSoftInput(tvSearch.windowToken)
            search()
        }
    }

    fun search(){
        // Only an empty string is rejected; a query of just spaces is still sent.
        if(searchEdit.text.toString().isEmpty()){
            Toast.makeText(this@GlobalSearchActivity, "搜索内容不能为空", Toast.LENGTH_SHORT).show()
            return
        }
        keyWord=searchEdit.text.toString()
        getList(true)
    }
    override fun initData() {

    }

    private fun observe() {
        viewModel.userList.observe(this@GlobalSearchActivity, Observer {
            // isRefresh() reads pageIndex, which getList has already set before the request, so
            // this assumes the result belongs to the most recent request.
            if (it.list.size > 0) {
                if (isRefresh()) {
                    list.clear()
                }
                maskView.visibility = View.GONE
                recyclerView.visibility = View.VISIBLE
                list.addAll(it.list)
                adapter.notifyDataSetChanged()
                // hasNext from the response decides whether the footer keeps offering another
                // page.
                recyclerView.loadMoreFinish(false, it.hasNext)
            } else {
                // An empty first page swaps the list for the empty-state mask naming the keyword;
                // the old rows stay in the list but are hidden.
                if (isRefresh()) {
                    maskView.visibility = View.VISIBLE
                    recyclerView.visibility = View.INVISIBLE
                    maskView.showSearchEmpty(keyWord)
                } else {
                    // An empty later page keeps the rows already shown and only ends load-more.
                    recyclerView.loadMoreFinish(false, false)
                }
            }
        })
    }

    fun isRefresh(): Boolean {
        return pageIndex == 1
    }

    // pageIndex is changed before the request is sent, e.g. page 1, then load-more gives 2, then a
    // new search resets to 1. A failed or empty page still leaves the counter advanced.
    fun getList(isRefresh :Boolean){
        if (isRefresh) {
            pageIndex = 1
        } else {
            pageIndex++
        }
        viewModel.getUserList(keyWord,pageIndex)
    }


    override fun onLoadMore() {
        getList(false)
    }


}
