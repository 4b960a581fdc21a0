/*
 * Global search screen that takes one keyword and runs it across seven search tabs. The typed
 * keyword goes to the view model and is also posted on the default EventBus as a MainEvent tagged
 * Code.IM_SEARCH. The tabs are a ViewPager of fragments labelled by a parallel titles list.
 * initView builds the pager before it attaches the input listeners. query rejects blank input
 * before anything is searched or posted.
 */
package com.normelia.module_im.main.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.normelia.module.common.adapter.CommPagerAdapter
import com.normelia.module.common.app.Code
import com.normelia.module.common.app.MainEvent
import com.normelia.module.common.base.BaseActivity
import com.normelia.module_im.R
import com.normelia.module_im.main.fragment.AchievementSearchFragment
import com.normelia.module_im.main.fragment.AddressBookSearchFragment
import com.normelia.module_im.main.fragment.ChatRecordSearchFragment
import com.normelia.module_im.main.fragment.ContactSearchFragment
import com.normelia.module_im.main.fragment.HomeworkSearchFragment
import com.normelia.module_im.main.fragment.LeaveSearchFragment
import com.normelia.module_im.main.fragment.NotifySearchFragment
import com.normelia.module_im.main.viewModel.GlobalAllSearchViewModel

import kotlinx.android.synthetic.main.im_activity_global_all_search.*

import org.greenrobot.eventbus.EventBus

class GlobalAllSearchActivity : BaseActivity<GlobalAllSearchViewModel>(){
    companion object{
        fun start(context: Context){
            context.startActivity(Intent(context,GlobalAllSearchActivity::class.java))
        }
    }

    /**
     * Parallel to titles: the title at index i labels the fragment at index i, so both lists must
     * be filled in the same order.
     */
    var fragments = mutableListOf<Fragment>()
    var titles = mutableListOf<String>()

    override fun getViewModelClass(): Class<GlobalAllSearchViewModel> {
        return GlobalAllSearchViewModel::class.java
    }
    override fun initLayout(): Int {
        return R.layout.im_activity_global_all_search
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)

        initViewPager()

        // Pressing the keyboard's search key runs the same query as the button but leaves the
        // keyboard open.
        searchEdit.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) query()
            // Returning false leaves the editor action unconsumed, so the input method's default
            // handling still runs.
            false
        }
        tvSearch.setOnClickListener {
            query()
            showKeyboard(false)
        }
    }

    /**
     * The text is trimmed before the check, so input like "   " becomes empty and only shows the
     * toast.
     */
    private fun query() {
        val keyword = searchEdit.text.toString().trim()
        if (keyword.isEmpty()) {
            Toast.makeText(this, "搜索内容不能为空", Toast.LENGTH_SHORT).show()
            return
        }
        // The view model search runs before the event is posted, and both get the same trimmed
        // keyword.
        viewModel.search(searchEdit.text.toString().trim())

        EventBus.getDefault().post(MainEvent(Code.IM_SEARCH,searchEdit.text.toString().trim()))
    }

    /**
     * With isShow false and nothing focused, this does nothing; with isShow true and nothing
     * focused, it toggles instead of showing.
     */
    private fun showKeyboard(isShow: Boolean) {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (isShow) {
            if (currentFocus == null)
                imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0)
            else
                imm.showSoftInput(currentFocus, 0)
        } else {
            if (currentFocus != null)
                imm.hideSoftInputFromWindow(currentFocus?.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    override fun initData() {
    }

    private fun initViewPager(){
        // Both lists are cleared first so that calling this again rebuilds them rather than
        // appending duplicates.
        fragments.clear()
        fragments.add(ContactSearchFragment.newInstance())
        fragments.add(AddressBookSearchFragment.newInstance())
        fragments.add(HomeworkSearchFragment.newInstance())
        fragments.add(AchievementSearchFragment.newInstance())
        fragments.add(LeaveSearchFragment.newInstance())
        fragments.add(NotifySearchFragment.newInstance())
        fragments.add(ChatRecordSearchFragment.newInstance())

        titles.clear()
        titles.add("联系人")
        titles.add("通讯录")
        titles.add("作业")
        titles.add("成绩")
        titles.add("请假")
        titles.add("通知")
        titles.add("聊天记录")

        // A limit equal to the page count (seven) keeps every tab's fragment alive while the user
        // switches between tabs.
        viewPager.offscreenPageLimit = fragments.size
        viewPager.adapter = CommPagerAdapter(supportFragmentManager,fragments,titles)
        tabLayout.setupWithViewPager(viewPager)
    }
}
