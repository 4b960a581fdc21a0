/*
 * Shows the person entries from the view model's address book search results in a list and opens a
 * personal info screen when one is tapped. observe() listens to viewModel.addressBookList and, on
 * each non-null result, refills the shared `list` in place and notifies the adapter. The adapter
 * was built around that same `list` object, and the click handler indexes into it, so the list
 * must be changed in place and never reassigned. When nothing is left after filtering, the list is
 * hidden and maskView shows an empty-search message.
 */
package com.normelia.module_im.main.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.normelia.module.common.adapter.CommAdapter
import com.normelia.module.common.adapter.OnItemClickListener
import com.normelia.module.common.adapter.ViewHolder
import com.normelia.module.common.base.BaseFragment
import com.normelia.module.common.model.ContactsDeptUser
import com.normelia.module.common.widget.overscroll.OverScrollDecoratorHelper
import com.normelia.module_im.R
import com.normelia.module_im.main.activity.PersonalInfoActivity
import com.normelia.module_im.main.viewModel.GlobalAllSearchViewModel
import com.normelia.module_im.uikit.common.ui.imageview.HeadImageView
import kotlinx.android.synthetic.main.im_fragment_address_book_search.*

/**
 * Description:通讯录搜索页面
 */
class AddressBookSearchFragment : BaseFragment<GlobalAllSearchViewModel>() {
    companion object {
        fun newInstance() = AddressBookSearchFragment()
    }

    var list: MutableList<ContactsDeptUser> = mutableListOf()

    // Built lazily on first use in initView, so `context!!` is only read once the view is being
    // set up; it keeps a reference to `list`, which is why observe() clears and refills rather
    // than replacing it.
    val adapter by lazy {
        object : CommAdapter<ContactsDeptUser>(
            context!!,
            R.layout.comm_item_dept_user,
            list
        ) {
            override fun convert(holder: ViewHolder?, t: ContactsDeptUser?, position: Int) {
                super.convert(holder, t, position)
                if (null != holder) {
                    val ivHeader = holder.getView<HeadImageView>(R.id.ivHeader)
                    val tvName = holder.getView<TextView>(R.id.tvName)
                    val tvDeptName = holder.getView<TextView>(R.id.tvDeptName)
                    val ivSelected = holder.getView<ImageView>(R.id.ivSelected)

                    // The selection tick is always hidden, whatever the row type.
                    ivSelected.setVisibility(View.GONE)
                    t?.let {
                        // Type 0 rows show only the department name with no avatar; any other type
                        // shows "teacherName - deptName" and loads the avatar from teacherGuid.
                        // For example, name "A" in department "B" reads "A - B".
                        val isDept = it.type == 0
                        ivHeader.setVisibility(if (isDept) View.GONE else View.VISIBLE)
                        tvName.setVisibility(if (isDept) View.GONE else View.VISIBLE)
                        tvDeptName.setVisibility(if (isDept) View.VISIBLE else View.GONE)
                        if (isDept) {
                            tvDeptName.text = it.deptName
                        } else {
                            tvName.text = "${it.teacherName} - ${it.deptName}"
                            ivHeader.loadBuddyAvatar(it.teacherGuid)
                        }
                    }
                }
            }
        }
    }

    override fun getViewModelClass(): Class<GlobalAllSearchViewModel> {
        return GlobalAllSearchViewModel::class.java
    }

    override fun initLayout(): Int = R.layout.im_fragment_address_book_search

    override fun initView(savedInstanceState: Bundle?) {
        OverScrollDecoratorHelper.setUpOverScroll(rvUserList)
        rvUserList.adapter = adapter
        rvUserList.layoutManager = LinearLayoutManager(context)
        observe()
        adapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(view: View?, holder: ViewHolder?, position: Int) {
                // The position maps straight into `list` because the adapter renders that same
                // list in order.
                val contactsDeptUser = list[position]
                PersonalInfoActivity.start(context!!, contactsDeptUser.teacherGuid)
            }

            override fun onItemLongClick(view: View?, holder: ViewHolder?, position: Int): Boolean {
                return false
            }
        })
    }

    private fun observe() {
        // A null emission is skipped, so the previous rows and visibility stay as they are.
        viewModel.addressBookList.observe(this, Observer { result ->
            result?.let {
                // Only entries with type 1 are kept. An emission holding only other types
                // therefore counts as empty.
                val users = result.filter { it.type == 1 }
                list.clear()
                list.addAll(users)
                adapter.notifyDataSetChanged()
                // An empty result switches to the mask and passes the view model's current search
                // text so the message can show it.
                if (users.isNullOrEmpty()) {
                    maskView.visibility = View.VISIBLE
                    rvUserList.visibility = View.GONE
                    maskView.showSearchEmpty(viewModel.search)
                } else {
                    maskView.visibility = View.GONE
                    rvUserList.visibility = View.VISIBLE
                }
            }
        })
    }

    override fun initData() {
    }
}
