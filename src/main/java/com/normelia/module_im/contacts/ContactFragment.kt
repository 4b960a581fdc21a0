/*
 * Shows the entries of one department as a list in which type 0 rows are sub-departments and all
 * other rows are people. Tapping a department row asks the shared view model to switch department,
 * and tapping a person either opens their personal info page (address book mode) or toggles their
 * selection. The arguments set by newInstance supply the department id, the mode, the team member
 * ids and the preselected ids. initData seeds selectedIds and requests the list, and the observer
 * then rebuilds the rows, marking team members as selected-but-disabled and preselected people as
 * selected. Every selection change posts the whole selectedIds list over EventBus.
 */
package com.normelia.module_im.contacts

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.normelia.module.common.adapter.CommAdapter
import com.normelia.module.common.adapter.OnItemClickListener
import com.normelia.module.common.adapter.ViewHolder
import com.normelia.module.common.app.Code
import com.normelia.module.common.app.MainEvent
import com.normelia.module.common.base.BaseFragment
import com.normelia.module.common.model.ContactsDeptUser
import com.normelia.module.common.viewModel.ContactViewModel
import com.normelia.module.common.widget.overscroll.OverScrollDecoratorHelper
import com.normelia.module_im.R
import com.normelia.module_im.main.activity.PersonalInfoActivity
import com.normelia.module_im.uikit.common.ui.imageview.HeadImageView
import kotlinx.android.synthetic.main.comm_fragment_contact.*
import org.greenrobot.eventbus.EventBus

/**
 * 联系人Fragment ，即通讯录界面
 */
class ContactFragment : BaseFragment<ContactViewModel>() {

    /**
     * The adapter is built with this same list object, and the click handler indexes into it by
     * position, so the observer clears and refills it in place rather than assigning a new list.
     */
    var list = mutableListOf<ContactsDeptUser>()
    val adapter by lazy {
        // The adapter is lazy and first touched in initView, so context!! needs the fragment to be
        // attached by then.
        object : CommAdapter<ContactsDeptUser>(context!!, R.layout.comm_item_dept_user, list) {
            override fun convert(holder: ViewHolder?, t: ContactsDeptUser?, position: Int) {
                super.convert(holder, t, position)
                holder?.let {
                    var ivHeader = it.getView(R.id.ivHeader) as HeadImageView
                    var tvName = it.getView(R.id.tvName) as TextView
                    var tvDeptName = it.getView(R.id.tvDeptName) as TextView
                    var ivChecked = it.getView(R.id.ivSelected) as ImageView

                    t?.let {
                        // 类型为0表示部门
                        var isDept = t.type == 0
                        ivHeader.visibility = if (isDept) View.GONE else View.VISIBLE
                        tvName.visibility = if (isDept) View.GONE else View.VISIBLE
                        tvDeptName.visibility = if (isDept) View.VISIBLE else View.GONE

                        if (isDept) {
                            tvDeptName.text = t.deptName
                        } else {
                            tvName.text = t.teacherName
                            ivHeader.loadBuddyAvatar(t.teacherGuid)
                        }
                        // The checkbox is hidden for departments and in address book mode.
                        // Otherwise it has three states: checked when selected and enabled, gray
                        // checked when selected but disabled (team members), and unchecked.
                        ivChecked.visibility = if (isDept || isAddressBook) View.GONE else View.VISIBLE
                        if (t.isSelected) {
                            if (t.isEnable)
                                ivChecked.setImageResource(R.drawable.comm_checkbox_checked)
                            else
                                ivChecked.setImageResource(R.drawable.comm_checkbox_checked_gray)
                        }
                        else
                            ivChecked.setImageResource(R.drawable.comm_checkbox_unchecked)

                    }
                }

            }
        }
    }

    /**
     * Falls back to 0 when there are no arguments or the key is absent.
     */
    val deptId by lazy { arguments?.getLong("key_dept_id", 0) ?: 0 }// 部门id

    /**
     * Ids in this list are shown as already chosen and cannot be toggled off.
     */
    val teamMemberIds by lazy { arguments?.getStringArrayList(TEAM_IDS) ?: arrayListOf() }//讨论组成员ID
    var selectedIds: ArrayList<String> = arrayListOf()//已选择的成员ID

    companion object {
        const val SELECT_IDS = "SELECT_IDS"
        const val TEAM_IDS = "TEAM_IDS"
        /**
         * 是否是通讯录模式
         */
        const val KEY_IS_ADDRESS_BOOK = "key_is_address_book"

        // With the defaults, the fragment opens in address book mode with no team members and
        // nothing preselected.
        fun newInstance(deptId: Long, isAddressBook: Boolean = true, teamMemberIds: ArrayList<String> = arrayListOf(), selectedIds: ArrayList<String> = arrayListOf()) = ContactFragment().apply {
            val args = Bundle()
            args.putLong("key_dept_id", deptId)
            args.putBoolean(KEY_IS_ADDRESS_BOOK, isAddressBook)
            args.putStringArrayList(SELECT_IDS, selectedIds)
            args.putStringArrayList(TEAM_IDS, teamMemberIds)
            arguments = args

        }
    }

    /**
     * Also falls back to true when there are no arguments, so selection mode is on only when false
     * is passed explicitly.
     */
    val isAddressBook by lazy { arguments?.getBoolean(KEY_IS_ADDRESS_BOOK, true) ?: true }

    override fun getViewModelClass(): Class<ContactViewModel> = ContactViewModel::class.java

    override fun initLayout() = R.layout.comm_fragment_contact

    override fun initView(savedInstanceState: Bundle?) {
        OverScrollDecoratorHelper.setUpOverScroll(rvUserList)
        rvUserList.adapter = adapter
        rvUserList.layoutManager = LinearLayoutManager(context)

        observe()
        adapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemLongClick(view: View?, holder: ViewHolder?, position: Int): Boolean = false


            override fun onItemClick(view: View?, holder: ViewHolder?, position: Int) {
                var user = list[position]
                if (user.type == 0) {
                    viewModel.changeDept(user)
                } else {
                    if (isAddressBook)//通讯录模式，则打开个人信息
                        PersonalInfoActivity.start(context!!, user.teacherGuid)
                    else {//选择联系人模式，则 选中元素
                        when {
                            // A row that is selected but disabled, such as a team member, returns
                            // early, so no event is posted and the row is not redrawn.
                            user.isSelected -> {
                                if (user.isEnable) {
                                    user.isSelected = false
                                    user.isEnable = true
                                    selectedIds.remove(user.teacherGuid)
                                } else
                                    return
                            }
                            else -> {
                                user.isSelected = true
                                user.isEnable = true
                                selectedIds.add(user.teacherGuid)
                            }
                        }
                        // The event is posted before the row is redrawn, and both happen only
                        // after selectedIds has been updated.
                        updateSelectCount()
                        adapter.notifyItemChanged(position)
                    }
                }
            }
        })
    }

    /**
     * 发送内容变化事件
     */
    fun updateSelectCount() {
        // The payload is the fragment's own selectedIds list.
        EventBus.getDefault().post(MainEvent(Code.IM_CONTACT_SELECT_CHANGE, selectedIds))
    }

    private fun observe() {
        /**
         * 观察当前部门联系人
         */
        viewModel.contactsDeptUserList.observe(this@ContactFragment, Observer { dataList ->
            dataList?.let {
                // Nothing happens while listDeptId is still null. For example, if this fragment is
                // for department 5 but listDeptId is already 7 because the user moved on, the data
                // is dropped.
                viewModel.listDeptId.value?.let { value ->

                    /****
                     * 防止出现这种情况: 进去部门后，
                     * 立马点进去下级部门，
                     * 但是上级部门的信息还没有加载到
                     */
                    if (value != deptId) return@Observer
                    list.clear()

                    // Team membership is checked first, so an id in both lists shows as gray and
                    // disabled. Entries in neither list keep whatever flags they arrived with.
                    dataList.forEach {user->
                        if (teamMemberIds.contains(user.teacherGuid)){//判断是否是组的成员
                            user.isSelected = true
                            user.isEnable = false
                        }
                        else if (selectedIds.contains(user.teacherGuid)){
                            user.isSelected = true
                            user.isEnable = true
                        }
                    }

                    list.addAll(dataList)

                    adapter.notifyDataSetChanged()
                }
            }
        })
    }


    override fun initData() {
        // selectedIds is filled before the request, so the observer can already mark preselected
        // people when the first list arrives.
        selectedIds.addAll(arguments?.getStringArrayList(SELECT_IDS) ?: arrayListOf())
        viewModel.getAddressList(deptId)
    }

}
