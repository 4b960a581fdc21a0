/*
 * Browses an organisation one department at a time, stacking a ContactFragment per department
 * above a horizontal breadcrumb of department names. The starting department comes from the intent
 * in initData, and each deeper department arrives through viewModel.deptUser. Each arrival appends
 * a breadcrumb and adds a fragment to the back stack under the department id. Back presses and
 * breadcrumb taps trim the list and pop the back stack so both stay in step. In selection mode the
 * bottom bar counts selectedIds, which EventBus events keep current, and leaving posts the
 * selection back over EventBus.
 */
package com.normelia.module_im.contacts

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.normelia.module.common.adapter.OnItemClickListener
import com.normelia.module.common.adapter.ViewHolder
import com.normelia.module.common.app.Code
import com.normelia.module.common.app.MainEvent
import com.normelia.module.common.base.BaseActivity
import com.normelia.module.common.model.ContactsDeptUser
import com.normelia.module.common.viewModel.ContactViewModel
import com.normelia.module_im.R
import com.normelia.module_im.contacts.adapter.DeptNameAdapter

import kotlinx.android.synthetic.main.comm_activity_contact.*

import org.greenrobot.eventbus.EventBus

class ContactActivity : BaseActivity<ContactViewModel>() {


    /**
     * Breadcrumb list whose index 0 is the starting department; each entry matches one fragment
     * transaction on the back stack, in the same order.
     */
    private val deptNameList = ArrayList<ContactsDeptUser>()
    val nameAdapter: DeptNameAdapter by lazy { DeptNameAdapter(this, deptNameList) }
    val deptName by lazy { intent?.getStringExtra("key_dept_name") ?: "" }
    val deptId by lazy { intent?.getLongExtra("key_dept_id", 0L) ?: 0L }
    val teamMemberIds by lazy {
        intent?.getStringArrayListExtra(TEAM_IDS) ?: ArrayList<String>()
    }
    var selectedIds: ArrayList<String> = ArrayList()
    /**
     * Defaults to true, so the three-argument startDept opens address-book mode; only the
     * five-argument startDept passes false.
     */
    val isAddressBook by lazy { intent?.getBooleanExtra(KEY_IS_ADDRESS_BOOK, true) ?: true }

    override fun getViewModelClass() = ContactViewModel::class.java
    override fun initLayout() = R.layout.comm_activity_contact
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // Search stays hidden in both modes; only the bottom bar with the count and confirm button
        // differs.
        if (isAddressBook) {
            llSearch.visibility = View.GONE
            rlBottomAction.visibility = View.GONE
        } else {
            llSearch.visibility = View.GONE
            rlBottomAction.visibility = View.VISIBLE
        }
        //订阅View模型
        observe()
        btnConfirm.setOnClickListener(this)

        toolbar?.setNavigationOnClickListener({
            // Only the root department remains, so the activity closes; in selection mode the
            // current selection is posted first so the opener receives any changes.
            if (deptNameList.size == 1) {
                if (!isAddressBook) {
                    EventBus.getDefault()
                            .post(MainEvent(code = Code.IM_CHANGE_SELECTED_ID, data = selectedIds))
                }
                finish()
            } else {
                // The last crumb is dropped before super pops the top fragment: [A,B,C] becomes
                // [A,B], the title shows B and C's fragment leaves.
                deptNameList.removeAt(deptNameList.size - 1)
                nameAdapter.notifyDataSetChanged()
                setTitle(deptNameList.last().deptName)
                super.onBackPressed()
            }

        })
        tvClose.setOnClickListener(this)
    }

    private fun observe() {
        viewModel.deptUser.observe(this, Observer {
            if (it != null) {
                deptNameList.add(it)
                nameAdapter.notifyDataSetChanged()
                // Scrolling keeps the newest, deepest crumb in view.
                rcvDeptNameList.scrollToPosition(deptNameList.size - 1)
                //在添加Fragment
                addDeptFragment(it)
            }
        })
    }

    override fun initData() {
        // Must run before the first addDeptFragment below, because each fragment is created with
        // selectedIds.
        selectedIds.addAll(intent?.getStringArrayListExtra(SELECT_IDS) ?: ArrayList<String>())
        updateSelectCount()
        val element = ContactsDeptUser(deptId, deptName)
        //部门导航列表部分
        deptNameList.add(element)
        rcvDeptNameList.adapter = nameAdapter
        rcvDeptNameList.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        nameAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemLongClick(view: View?, holder: ViewHolder?, pos: Int): Boolean {
                return false
            }

            override fun onItemClick(view: View?, holder: ViewHolder?, pos: Int) {
                //如果是点击最新的，则不做处理
                if (pos == deptNameList.size - 1) return
                val user = deptNameList[pos]
                setTitle(user.deptName)
                //从后面删除到本条记录后面
                val start = pos + 1
                val end = deptNameList.size - 1
                if (start == end) {
                    deptNameList.removeAt(start)
                } else {
                    for (i in end downTo start) {
                        deptNameList.removeAt(i)
                    }
                }

                nameAdapter.notifyDataSetChanged()
                // With flags 0 this pops entries above the most recent one named by this id but
                // keeps it, so the tapped department's fragment is on top again.
                popup(user.deptId)
            }

        })

        //添加首页的Fragment
        addDeptFragment(element)
    }

    fun updateSelectCount() {
        // Three selected ids show as "已选择:3人".
        tvSelectedCount.text = "已选择:" + selectedIds.size + "人"
    }

    override fun onBackPressed() {
        if (deptNameList.size == 1) {
            if (!isAddressBook) {
                EventBus.getDefault()
                        .post(MainEvent(code = Code.IM_CHANGE_SELECTED_ID, data = selectedIds))
            }
            finish()
        } else {
            // Same trimming as the toolbar navigation handler, so the hardware back key and the
            // toolbar arrow behave alike.
            deptNameList.removeAt(deptNameList.size - 1)
            nameAdapter.notifyDataSetChanged()
            setTitle(deptNameList.last().deptName)
            super.onBackPressed()
        }
    }

    override fun onWidgetClick(v: View?) {
        super.onWidgetClick(v)
        when (v?.id) {
            R.id.btnConfirm -> {
                // Confirm posts the selection as IM_CREATE_TEAM and closes at any breadcrumb
                // depth.
                EventBus.getDefault().post(MainEvent(Code.IM_CREATE_TEAM, selectedIds))
                finish()
            }
            R.id.tvClose -> {
                finish()
            }
        }
    }

    @SuppressLint("CommitTransaction")
    fun addDeptFragment(deptUser: ContactsDeptUser) {
        setTitle(deptUser.deptName)
        supportFragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit,
                        R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit)
                .add(R.id.flContainer, ContactFragment.newInstance(deptUser.deptId, isAddressBook, teamMemberIds, selectedIds))
                .addToBackStack(deptUser.deptId.toString()).commit()

    }

    fun popup(deptId: Long) {
        supportFragmentManager.popBackStackImmediate(deptId.toString(), 0)
    }

    companion object {
        /**
         * Address-book entry: no selection or team extras are set.
         */
        fun startDept(context: Context, deptId: Long, deptName: String) {
            val intent = Intent(context, ContactActivity::class.java)
            intent.putExtra("key_dept_id", deptId)
            intent.putExtra("key_dept_name", deptName)
            context.startActivity(intent)
        }

        /**
         * Selection-mode entry: carries the prior selection and team member ids and turns
         * address-book mode off.
         */
        fun startDept(context: Context, deptId: Long, deptName: String, teamMemberIds: ArrayList<String>, selectedIds: ArrayList<String>) {
            val intent = Intent(context, ContactActivity::class.java)
            intent.putExtra("key_dept_id", deptId)
            intent.putExtra("key_dept_name", deptName)
            intent.putExtra(SELECT_IDS, selectedIds)
            intent.putExtra(TEAM_IDS, teamMemberIds)
            intent.putExtra(KEY_IS_ADDRESS_BOOK, false)
            context.startActivity(intent)
        }

        //选中集合
        const val SELECT_IDS = "SELECT_IDS"
        //组织内集合
        const val TEAM_IDS = "TEAM_IDS"
        //是否通讯录进来的
        const val KEY_IS_ADDRESS_BOOK = "key_is_address_book"
    }

    override fun mainThreadEvent(mainEvent: MainEvent<*>) {
        super.mainThreadEvent(mainEvent)
        when (mainEvent.code) {
            Code.IM_CONTACT_SELECT_CHANGE -> {
                // The whole selection is replaced by the event's list, or emptied if the data is
                // not an ArrayList; fragments added later receive this new list.
                selectedIds = (mainEvent.data as? ArrayList<String>) ?: ArrayList()
                updateSelectCount()
            }
            else -> {}
        }
    }

    override fun useEventBus() = true

}
