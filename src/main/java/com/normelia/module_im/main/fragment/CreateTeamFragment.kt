/*
 * Shows a list of users of one UserItemTypes kind, with a letter index, and lets the user pick
 * them for CreateTeamViewModel. newInstance stores the kind in the fragment arguments, and
 * UserProvider loads users of that kind. When a query finishes, refreshData swaps in the loaded
 * items and marks users in disableUser as not enabled. Selection lives in the view model: a tap
 * only asks selectedChange to flip it, and the selectedUser observer writes the selected flags
 * back and redraws.
 */
package com.normelia.module_im.main.fragment

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.normelia.module.common.adapter.OnItemClickListener
import com.normelia.module.common.adapter.ViewHolder
import com.normelia.module.common.base.BaseFragment
import com.normelia.module.common.widget.overscroll.OverScrollDecoratorHelper
import com.normelia.module_im.R
import com.normelia.module_im.main.viewModel.CreateTeamViewModel
import com.normelia.module_im.uikit.business.contact.core.item.AbsUserItem
import com.normelia.module_im.uikit.business.contact.core.item.UserItem
import com.normelia.module_im.uikit.business.contact.core.item.UserItemTypes
import com.normelia.module_im.uikit.business.contact.core.model.AbsUserDataList
import com.normelia.module_im.uikit.business.contact.core.model.UserDataAdapter
import com.normelia.module_im.uikit.business.contact.core.provider.UserProvider

class CreateTeamFragment : BaseFragment<CreateTeamViewModel>(), OnItemClickListener {

    val dataProvider: UserProvider by lazy {
        UserProvider(types)
    }
    val adapter: UserDataAdapter by lazy {
        object : UserDataAdapter(context!!, dataProvider) {
            override fun onPreReady() {
                super.onPreReady()
            }

            /**
             * Runs after each query. If disableUser has not emitted yet, an empty list is used, so
             * every user starts enabled until it does.
             */
            override fun onPostLoad(datas: AbsUserDataList, query: String, all: Boolean) {
                super.onPostLoad(datas, query, all)
                refreshData(
                    datas.itemsFilterHead as MutableList<AbsUserItem>,
                    this@CreateTeamFragment.viewModel.disableUser.value ?: arrayListOf()
                )
            }
        }
    }
    val types: UserItemTypes by lazy {
        // Falls back to TEACHER when no argument was passed or the stored value is not a
        // UserItemTypes.
        arguments?.getSerializable(USER_TYPE) as? UserItemTypes ?: UserItemTypes.TEACHER
    }

    override fun getViewModelClass(): Class<CreateTeamViewModel> {
        return CreateTeamViewModel::class.java
    }

    override fun initLayout(): Int {
        return R.layout.fragment_create_team
    }

    override fun initView(savedInstanceState: Bundle?) {
        OverScrollDecoratorHelper.setUpOverScroll(requireView().findViewById<RecyclerView>(R.id.recyclerView))
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
        // The adapter is attached before the query, so the refresh in onPostLoad lands on a bound
        // RecyclerView. The letter index is built but hidden right away.
        adapter.query()
        adapter.createRecyclerIndex(
            requireView().findViewById(R.id.recyclerView),
            requireView().findViewById(R.id.liv_index),
            requireView().findViewById(R.id.tv_hit_letter),
            requireView().findViewById(R.id.img_hit_letter)
        ).hide()
        adapter.setOnItemClickListener(this)
        observe()
    }

    private fun observe() {
        viewModel.selectedUser.observe(this, Observer {
            it?.let { list ->
                adapter.datas.forEach {
                    if (it is UserItem) {
                        // A disabled user stays unselected even if its guid is in the list. For
                        // example, a guid that is in both selectedUser and disableUser shows as
                        // not selected.
                        it.selected = list.contains(it.userGuid) && it.enable
                    }
                }
                adapter.notifyDataSetChanged()
            }
        })
        viewModel.disableUser.observe(this, Observer { list ->
            adapter.datas.forEach {
                if (it is UserItem) {
                    // Only the enable flag changes here. Selected flags stay as they are until
                    // selectedUser emits again.
                    it.enable = !list.contains(it.userGuid)
                }
            }
            adapter.notifyDataSetChanged()
        })
    }

    fun refreshData(datas: MutableList<AbsUserItem>, disableList: List<String>) {
        datas.forEach {
            if (it is UserItem) {
                it.enable = !disableList.contains(it.userGuid)
            }
        }
        // Clears and refills the adapter's own list instead of assigning a new one, so the adapter
        // keeps the same list instance.
        adapter.datas.clear()
        adapter.datas.addAll(datas)
        adapter.notifyDataSetChanged()
    }

    override fun initData() {

    }

    /**
     * Taps on rows that are not UserItem, or on disabled users, do nothing. The new state shows
     * only after the view model updates selectedUser.
     */
    override fun onItemClick(view: View?, holder: ViewHolder?, position: Int) {
        (adapter.datas[position] as? UserItem)?.let { item ->
            if (item.enable) {
                viewModel.selectedChange(item.userGuid, !item.selected)
            }
        }

    }

    override fun onItemLongClick(view: View?, holder: ViewHolder?, position: Int): Boolean {
        // Returning false leaves long presses unconsumed.
        return false
    }

    companion object {
        const val USER_TYPE = "user_type"

        /**
         * Stores the type under USER_TYPE, where the lazy types property reads it back.
         */
        fun newInstance(types: UserItemTypes): CreateTeamFragment {
            return CreateTeamFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(USER_TYPE, types)
                }
            }
        }

    }
}
