/*
 * Shows a team's members as a selectable list and returns the chosen ones to the activity that
 * started it for a result. start passes the team id, and initData calls loadData, which asks the
 * adapter (built on dataProvider) to load. The first provide call returns an empty list and starts
 * an async member load; on success it sets loadedTeamMember and calls loadData again, so the
 * second pass fills the list. Row taps toggle selection and refresh the count, and the confirm or
 * select-all button calls send, which packs the selected members and an all-members flag into the
 * result and finishes.
 */
package com.normelia.module_im.uikit.business.ait.selector

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager

import com.normelia.module.common.adapter.ViewHolder
import com.normelia.module.common.base.BaseActivity
import com.normelia.module.common.base.BaseViewModel
import com.normelia.module.common.widget.overscroll.OverScrollDecoratorHelper
import com.normelia.module_im.Cache
import com.normelia.module_im.R
import com.normelia.module_im.uikit.business.contact.core.item.AbsUserItem
import com.normelia.module_im.uikit.business.contact.core.item.ItemType
import com.normelia.module_im.uikit.business.contact.core.item.UserItem
import com.normelia.module_im.uikit.business.contact.core.item.UserItemTypes
import com.normelia.module_im.uikit.business.contact.core.model.AbsUserDataList
import com.normelia.module_im.uikit.business.contact.core.model.UserDataAdapter
import com.normelia.module_im.uikit.business.contact.core.provider.TeamMembersDataProvider
import com.normelia.module_im.uikit.business.contact.core.provider.UserProvider
import com.normelia.module_im.uikit.business.contact.core.query.TextQuery

import kotlinx.android.synthetic.main.im_activity_ait_selector.*

import java.io.Serializable

class AitSelectorActivity : BaseActivity<BaseViewModel>() {

    companion object {
        private const val EXTRA_ID = "EXTRA_ID"
        const val REQUEST_CODE = 16
        const val RESULT_DATA = "data"
        const val RESULT_IS_ALL_MEMBER = "is_all_member"

        //显示群成员即@界面
        fun start(context: Context, tid: String) {
            // Launches only when context is an Activity; any other context makes this a no-op, and
            // the result comes back under REQUEST_CODE.
            val intent = Intent()
            intent.putExtra(EXTRA_ID, tid)
            intent.setClass(context, AitSelectorActivity::class.java)
            (context as? Activity)?.startActivityForResult(intent, REQUEST_CODE)
        }
    }


    /**
     * Falls back to an empty id when the extra is absent.
     */
    val teamId: String by lazy { intent?.getStringExtra(EXTRA_ID) ?: "" }

    val dataProvider by lazy {
        UserProviderEx(teamId, UserItemTypes.TEAM_OTHER_MEMBER)
    }


    override fun getViewModelClass(): Class<BaseViewModel> {
        return BaseViewModel::class.java
    }

    override fun initLayout(): Int {
        return R.layout.im_activity_ait_selector
    }

    override fun initData() {
        setTitle("选择提醒的人 ")
        loadData()
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(this)
        OverScrollDecoratorHelper.setUpOverScroll(recyclerView)
        btnConfirm.setOnClickListener(this)
        tvAll.setOnClickListener(this)
    }

    override fun onWidgetClick(v: View?) {
        super.onWidgetClick(v)
        when (v?.id) {
            R.id.btnConfirm -> {
                send()
            }
            R.id.tvAll -> {
                // Marks every UserItem as selected and sends at once, so the member list returned
                // is every member row.
                adapter.datas.forEach { item ->
                    if (item is UserItem) {
                        item.selected = true
                    }
                }
                adapter.notifyDataSetChanged()
                send()
            }
        }
    }

    val adapter by lazy {
        // Created on first access in initView; the !! throws if Cache.context is still null then.
        object : UserDataAdapter(Cache.context!!, dataProvider) {
            override fun onPreReady() {
                super.onPreReady()
            }

            override fun onItemClick(view: View?, holder: ViewHolder?, position: Int) {
                super.onItemClick(view, holder, position)
                val item = datas[position]
                // Rows that are not UserItem, such as labels, ignore taps.
                if (item is UserItem) {
                    item.selected = !item.selected
                    notifyItemChanged(position)
                    changeBottom()
                }
            }

            override fun onPostLoad(userDatas: AbsUserDataList, query: String, all: Boolean) {
                super.onPostLoad(userDatas, query, all)
                // Clearing first keeps the second load pass from appending to rows from an earlier
                // pass.
                datas.clear()
                datas.addAll(userDatas.items)
                notifyDataSetChanged()
                // The letter index bar is built only once there are rows, so the empty first pass
                // shows none.
                if (datas.isNotEmpty()) {
                    createRecyclerIndex(
                        recyclerView,
                        liv_index,
                        tv_hit_letter,
                        img_hit_letter
                    ).show()
                }
            }
        }
    }


    private fun send() {
        // Only MEMBER rows that are UserItem count, and only their selected ones are returned.
        val list = adapter.datas.filter { it.itemType == ItemType.MEMBER && it is UserItem }
        val data = list.filter { (it as UserItem).selected }
        if (data.isEmpty()) {
            Toast.makeText(this, "请选择提醒的人", Toast.LENGTH_SHORT).show()
        } else {
            val intent = Intent()
            intent.putExtra(RESULT_DATA, data as Serializable)
            // Starts true and drops to false on the first non-label row that is not a selected
            // UserItem. For rows [LABEL, A selected, B unselected], B sets it false;
            // return@forEach only skips to the next row and never ends the loop.
            var isAllMember = true
            adapter.datas.forEach {
                if (it.itemType == ItemType.LABEL) {
                    return@forEach
                } else {
                    val userItem = it as? UserItem
                    if (userItem == null || !userItem.selected) {
                        isAllMember = false
                        return@forEach
                    }
                }
            }
            intent.putExtra(RESULT_IS_ALL_MEMBER, isAllMember)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }


    internal fun loadData() {
        adapter.load(true)
    }

    internal fun changeBottom() {
        // With three member rows of which two are selected, this shows the count 2.
        tvSelectedCount.text = "已选择：" + adapter.datas.filter {
            it.itemType == ItemType.MEMBER && it is UserItem && it.selected
        }.size + "人"
    }

    inner class UserProviderEx(private val teamId: String, var itemType: UserItemTypes) :
        UserProvider(itemType) {
        /**
         * Stays false until a load succeeds; a failed load leaves it false and triggers no reload,
         * so only a later provide call tries again.
         */
        var loadedTeamMember = false
        override fun provide(query: TextQuery): List<AbsUserItem> {
            var items: List<AbsUserItem> = mutableListOf()
            if (!loadedTeamMember) {
                TeamMembersDataProvider.loadTeamMemberDataAsync(teamId, {
                    if (it) {
                        loadedTeamMember = true
                        this@AitSelectorActivity.loadData()
                    }
                })
            } else {
                // Reached on the pass after a successful async load, reading members filtered by
                // the query.
                items = TeamMembersDataProvider.provide(query, teamId)
            }
            return items
        }
    }
}
