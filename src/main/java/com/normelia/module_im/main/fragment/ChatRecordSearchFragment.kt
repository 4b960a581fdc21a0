/*
 * Shows grouped chat search results that are driven by IM_SEARCH events rather than by any input
 * on this screen. initView builds a ContactDataAdapter from SearchGroupStrategy and a
 * ContactDataProvider, registers row holders, and attaches a data set observer that switches
 * between the list and the empty mask. mainThreadEvent stores the query text and then calls
 * adapter.query. The observer reads that stored text when results change. onItemClick casts the
 * tapped row and picks a destination from its item type. `adapter` is lateinit, so initView must
 * run before any IM_SEARCH event reaches this fragment.
 */
package com.normelia.module_im.main.fragment

import android.database.DataSetObserver
import android.os.Bundle
import android.view.View
import android.widget.AbsListView
import android.widget.AdapterView
import androidx.fragment.app.Fragment
import com.netease.nimlib.sdk.search.model.MsgIndexRecord
import com.normelia.module.common.app.Code
import com.normelia.module.common.app.MainEvent
import com.normelia.module.common.base.BaseFragment
import com.normelia.module_im.R
import com.normelia.module_im.main.activity.GlobalSearchDetailActivity2
import com.normelia.module_im.main.viewModel.GlobalAllSearchViewModel
import com.normelia.module_im.session.SessionHelper
import com.normelia.module_im.session.search.DisplayMessageActivity
import com.normelia.module_im.uikit.business.contact.core.item.AbsContactItem
import com.normelia.module_im.uikit.business.contact.core.item.ContactItem
import com.normelia.module_im.uikit.business.contact.core.item.MsgItem
import com.normelia.module_im.uikit.business.contact.core.model.ContactDataAdapter
import com.normelia.module_im.uikit.business.contact.core.model.ContactGroupStrategy
import com.normelia.module_im.uikit.business.contact.core.provider.ContactDataProvider
import com.normelia.module_im.uikit.business.contact.core.query.IContactDataProvider
import com.normelia.module_im.uikit.business.contact.core.viewholder.LabelHolder
import com.normelia.module_im.uikit.business.contact.core.viewholder.MsgHolder
import kotlinx.android.synthetic.main.fragment_chat_record_search.*

class ChatRecordSearchFragment : BaseFragment<GlobalAllSearchViewModel>(),
    AdapterView.OnItemClickListener {
    companion object {
        fun newInstance(): Fragment {
            return ChatRecordSearchFragment()
        }

        /**
         * Sorts result items into labelled sections: item type 1 goes to FRIEND, 2 to TEAM, 4 to
         * MSG, and anything else (including null) goes to the "" key.
         */
        class SearchGroupStrategy : ContactGroupStrategy() {
            companion object {
                const val GROUP_FRIEND = "FRIEND"
                const val GROUP_TEAM = "TEAM"
                const val GROUP_MSG = "MSG"
            }
            /**
             * Registers each group key with an order index and its caption (groups, friends, chat
             * records); the "?" key gets index 0 and an empty caption.
             */
            init {
                add("?", 0, "")
                add(GROUP_TEAM, 1, "群组")
                add(GROUP_FRIEND, 2, "好友")
                add(GROUP_MSG, 3, "聊天记录")
            }

            override fun belongs(item: AbsContactItem?): String {
                return when (item?.getItemType()) {
                    1 -> GROUP_FRIEND
                    2 -> GROUP_TEAM
                    4 -> GROUP_MSG
                    else -> ""
                }
            }
        }
    }
    lateinit var adapter: ContactDataAdapter
    var search = ""
    override fun initView(savedInstanceState: Bundle?) {
        // The list starts hidden and only appears once the observer sees a non-empty data set.
        searchResultList.visibility = View.GONE
        val strategy: ContactGroupStrategy = SearchGroupStrategy()
        val provider: IContactDataProvider = ContactDataProvider(4)
        adapter = ContactDataAdapter(context, strategy, provider)
        // Rows of type -1 use LabelHolder and rows of type 4 use MsgHolder.
        adapter.addViewHolder(-1, LabelHolder::class.java)
        adapter.addViewHolder(4, MsgHolder::class.java)
        adapter.registerDataSetObserver(object : DataSetObserver() {
            override fun onChanged() {
                super.onChanged()
                // INVISIBLE is used instead of GONE, so both views keep their layout space while
                // swapping. The empty message uses `search`, which mainThreadEvent updates before
                // querying.
                if (adapter.isEmpty == false) {
                    searchResultList.visibility = View.VISIBLE
                    maskView.visibility = View.INVISIBLE

                } else {
                    searchResultList.visibility = View.INVISIBLE
                    maskView.visibility = View.VISIBLE
                    maskView.showSearchEmpty(search)
                }
            }
        })
        searchResultList.adapter = adapter
        searchResultList.onItemClickListener = this
        // Any change in scroll state, such as starting a drag or a fling settling, hides the soft
        // keyboard.
        searchResultList.setOnScrollListener(object : AbsListView.OnScrollListener{
            override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {
                showKeyboard(false)
            }

            override fun onScroll(
                view: AbsListView?,
                firstVisibleItem: Int,
                visibleItemCount: Int,
                totalItemCount: Int
            ) {
            }

        })
    }

    override fun getViewModelClass(): Class<GlobalAllSearchViewModel> =
        GlobalAllSearchViewModel::class.java

    override fun initLayout(): Int = R.layout.fragment_chat_record_search


    // Returning true opts this fragment into event bus delivery, and that is the only way a query
    // reaches the adapter in this code.
    override fun useEventBus(): Boolean = true

    override fun initData() {
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Types 1 and 2 open a one-to-one or team session using the contact's id. Other types
        // apart from 4 do nothing.
        val item = adapter.getItem(position) as AbsContactItem
        when (item.getItemType()) {
            1 -> {
                val contact = (item as ContactItem).contact
                SessionHelper.startP2PSession(context!!, contact.contactId)
            }
            2 -> {
                val contact = (item as ContactItem).contact
                SessionHelper.startTeamSession(context!!, contact.contactId)
            }
            4 -> {
                val record: MsgIndexRecord = (item as MsgItem).record
                // A record that matched in several messages opens the detail list (count 3 goes to
                // GlobalSearchDetailActivity2). A count of 1 or less opens the single message
                // directly.
                if (record.count > 1) {
                    GlobalSearchDetailActivity2.start(context, record)
                }else{
                    DisplayMessageActivity.start(context, record.message)
                }
            }
        }
    }

    override fun mainThreadEvent(mainEvent: MainEvent<*>) {
        if (mainEvent.code == Code.IM_SEARCH) {
            // The event data is cast to String; a different payload type throws here. It is stored
            // before querying so that the empty-state text matches this query.
            val search = mainEvent.data as String
            this.search = search
            adapter.query(search)
        }
    }
}
