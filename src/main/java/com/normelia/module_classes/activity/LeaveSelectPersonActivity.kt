/*
 * Lets the user pick people for a leave request, with the kind of person (leave person, guardian,
 * approver or CC recipient) set by the enum passed in the intent. initData sets the title and asks
 * the view model to load the class's people, and observe rebuilds the shared list from that
 * LiveData result. People whose guid arrived in SELECT_GUIDS come in already selected and cannot
 * be unselected. In single-select mode a tap posts the chosen person on EventBus and closes the
 * screen; in multi-select mode taps toggle rows, and the approver or CC result is posted from
 * onDestroy. Launch through start so every extra read here is set.
 */
package com.normelia.module_classes.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.normelia.module.common.adapter.CommAdapter
import com.normelia.module.common.adapter.OnItemClickListener
import com.normelia.module.common.adapter.ViewHolder
import com.normelia.module.common.app.Code
import com.normelia.module.common.app.MainEvent
import com.normelia.module.common.base.BaseActivity
import com.normelia.module_classes.R
import com.normelia.module_classes.enums.SelectPersonEnum
import com.normelia.module_classes.model.LeavePersonModel
import com.normelia.module_classes.model.SelectPerson
import com.normelia.module_classes.viewmodel.LeaveSelectPersonViewModel
import com.normelia.module_im.uikit.common.ui.imageview.HeadImageView

import java.util.ArrayList

import org.greenrobot.eventbus.EventBus

/**
 *@Description :请假人员选择
 */
class LeaveSelectPersonActivity : BaseActivity<LeaveSelectPersonViewModel>(), OnItemClickListener {

    /**
     * The adapter is built on this same list object, so it must be changed in place with clear and
     * addAll and never reassigned, or the adapter would keep showing the old list.
     */
    var list: MutableList<SelectPerson> = ArrayList()

    /**
     * Lazy, so the adapter is first built when initView touches it, and it binds the list as that
     * field stands then.
     */
    val adapter: CommAdapter<SelectPerson> by lazy {
        object : CommAdapter<SelectPerson>(this, R.layout.class_item_leave_select_person, list) {
            override fun convert(holder: ViewHolder?, t: SelectPerson?, position: Int) {
                super.convert(holder, t, position)
                holder?.run {
                    val ivHeader = getView<HeadImageView>(R.id.ivHeader)
                    val tvName = getView<TextView>(R.id.tvName)
                    val checkBox = getView<ImageView>(R.id.checkBox)
                    val contentLayout = getView<ConstraintLayout>(R.id.clContainer)
                    // Checkboxes are shown only in multi-select mode; in single-select mode a tap
                    // picks the row at once.
                    checkBox.visibility = if (multiSelect) View.VISIBLE else View.GONE
                    t?.run {
                        when (selectPersonType) {
                            // LEAVE_PEOPLE rows load through loadStudentAvatar; every other type,
                            // null included, loads through loadBuddyAvatar.
                            SelectPersonEnum.LEAVE_PEOPLE -> {
                                ivHeader.loadStudentAvatar(guid)
                            }
                            else -> {
                                ivHeader.loadBuddyAvatar(guid)
                            }
                        }
                        tvName.text = name
                        checkBox.setImageResource(
                                when {
                                    // Preselected people arrive with isSelected true and canCancel
                                    // false, so they get the gray checked icon; this case must
                                    // come before the plain isSelected check, which would
                                    // otherwise match them first.
                                    isSelected && !canCancel -> R.drawable.comm_checkbox_checked_gray
                                    isSelected -> R.drawable.comm_checkbox_checked
                                    else -> R.drawable.comm_checkbox_unchecked
                                }
                        )
                    }
                }
            }

        }
    }

    /**
     * 当前选择人员界面的类型
     */
    val selectPersonType by lazy {
        // as? yields null when the extra is missing or of another type, and a null type falls into
        // the else branches everywhere: no title, an empty list and no event posted.
        intent?.getSerializableExtra(SELECT_PERSON_TYPE) as? SelectPersonEnum
    }

    val classGuid by lazy {
        // A missing extra gives an empty guid, which is passed to the view model as it is.
        intent?.getStringExtra("key_class_id") ?: ""
    }

    /**
     * 已经选择的人
     */
    val selectGuids by lazy {
        // Guids the caller already chose; observe checks each loaded person against this list to
        // set its starting state.
        intent?.getStringArrayListExtra(SELECT_GUIDS) ?: arrayListOf()
    }

    /**
     * 是否多选
     */
    val multiSelect by lazy {
        intent?.getBooleanExtra(MULTI_SELECT, false) ?: false
    }

    override fun onItemClick(view: View?, holder: ViewHolder?, position: Int) {
        // position indexes straight into list, which holds because the adapter shows this list in
        // the same order.
        val selectPerson = list[position]
        if (multiSelect) {
            // Locked, preselected rows ignore taps; notifyDataSetChanged redraws every row to
            // update the one icon.
            if (selectPerson.canCancel) {
                selectPerson.isSelected = !selectPerson.isSelected
                adapter.notifyDataSetChanged()
            }
        } else {
            // In single-select mode only LEAVE_PEOPLE and GUARDIAN post a result; APPROVER and
            // CC_PEOPLE post from onDestroy, and finish runs for every type.
            when (selectPersonType) {
                SelectPersonEnum.LEAVE_PEOPLE -> {
                    EventBus.getDefault().post(MainEvent(Code.CLASS_SELECT_LEAVE, selectPerson))

                }
                SelectPersonEnum.GUARDIAN -> {
                    EventBus.getDefault().post(MainEvent(Code.CLASS_SELECT_PARENT, selectPerson))

                }
                else -> {
                }
            }
            finish()
        }
    }

    override fun getViewModelClass(): Class<LeaveSelectPersonViewModel> = LeaveSelectPersonViewModel::class.java

    override fun initLayout(): Int = R.layout.class_activity_leave_select_person

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // The observer is registered here, before initData starts the load, so the result is not
        // missed.
        observe()
        adapter.setOnItemClickListener(this)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
    }

    fun observe() {
        viewModel.leavePersonModel.observe(this, Observer<LeavePersonModel> { data ->
            data?.run {
                // Clearing first means a repeated LiveData emission replaces the rows instead of
                // appending duplicates.
                list.clear()
                when (selectPersonType) {
                    //选择请假人
                    SelectPersonEnum.LEAVE_PEOPLE -> {
                        // Example: with selectGuids ["a"] and leave guids a and b, a becomes
                        // selected and locked (true, false) and b unselected and toggleable
                        // (false, true).
                        val leavePeoples = leaveList.map { leave ->
                            SelectPerson(leave.guid, leave.name, selectGuids.contains(leave.guid), !selectGuids.contains(leave.guid))
                        }
                        list.addAll(leavePeoples)
                        adapter.notifyDataSetChanged()
                    }
                    //获取监护人
                    SelectPersonEnum.GUARDIAN -> {
                        // Guardians come only from the first leave entry's parentData; an empty
                        // leaveList leaves the list empty, but it is still redrawn.
                        if (leaveList.isNotEmpty()) {
                            val parentData = leaveList[0].parentData
                            val guardians = parentData.map { data ->
                                SelectPerson(data.guid, data.name, selectGuids.contains(data.guid), !selectGuids.contains(data.guid))
                            }
                            list.addAll(guardians)
                        }
                        adapter.notifyDataSetChanged()
                    }
                    //审核人
                    SelectPersonEnum.APPROVER -> {
                        val teachers = teacherList.map { data ->
                            SelectPerson(data.guid, data.name, selectGuids.contains(data.guid), !selectGuids.contains(data.guid))
                        }
                        list.addAll(teachers)
                        adapter.notifyDataSetChanged()
                    }
                    //抄送人
                    SelectPersonEnum.CC_PEOPLE -> {
                        // CC candidates leave out teachers whose headTeacher equals 1; approvers
                        // use the full teacherList.
                        val teachers = teacherList.filter { it.headTeacher != 1 }
                                .map { data ->
                                    SelectPerson(data.guid, data.name, selectGuids.contains(data.guid), !selectGuids.contains(data.guid))
                                }
                        list.addAll(teachers)
                        adapter.notifyDataSetChanged()
                    }
                    else -> {}
                }
            }
        })
    }

    override fun onItemLongClick(view: View?, holder: ViewHolder?, position: Int): Boolean {
        return false
    }

    override fun initData() {
        when (selectPersonType) {
            SelectPersonEnum.LEAVE_PEOPLE -> {
                setTitle("请假人")
            }
            SelectPersonEnum.GUARDIAN -> {
                setTitle("监护人")
            }
            SelectPersonEnum.APPROVER -> {
                setTitle("审核人")
            }
            SelectPersonEnum.CC_PEOPLE -> {
                setTitle("抄送人")
            }
            else -> {}
        }
        // The loaded data comes back through leavePersonModel, which initView is already
        // observing.
        viewModel.getLeavePersonList(classGuid)
    }

    override fun onDestroy() {
        // Only newly chosen people are sent, since preselected ones have canCancel false. Example:
        // preselected a, and b tapped on, gives [b]. The post happens whenever the activity is
        // destroyed, back navigation included, and an empty list is still posted.
        val selectedList = list.filter { it.isSelected && it.canCancel }
        when (selectPersonType) {
            SelectPersonEnum.APPROVER -> {
                EventBus.getDefault().post(MainEvent(Code.CLASS_SELECT_APPROVER, selectedList))
            }
            SelectPersonEnum.CC_PEOPLE -> {
                EventBus.getDefault().post(MainEvent(Code.CLASS_SELECT_CC_PEOPLE, selectedList))
            }
            else -> {}
        }
        super.onDestroy()
    }

    companion object {

        /**
         * 选择人员类型【Extra key】
         */
        const val SELECT_PERSON_TYPE = "select_person_type"

        /**
         * 已选人的guid【extra key】
         */
        const val SELECT_GUIDS = "select_guids"

        /**
         * 是否多选【extra key】
         */
        const val MULTI_SELECT = "multi_select"

        /**
         * 启动
         * @param context Context
         * @param selectPersonType SelectPersonEnum 选择人员的类型
         * @param classGuid String 班级的guid
         * @param multiSelect Boolean 是否多选
         * @param selectGuids ArrayList<String> 已选人的guid
         */
        fun start(context: Context, selectPersonType: SelectPersonEnum, classGuid: String,
                  multiSelect: Boolean = false, selectGuids: ArrayList<String> = arrayListOf()) {
            // The enum extra is read back through getSerializableExtra, the class guid under
            // "key_class_id", and the defaults give single-select mode with nothing preselected.
            Intent(context, LeaveSelectPersonActivity::class.java).run {
                putExtra(SELECT_PERSON_TYPE, selectPersonType)
                putExtra("key_class_id", classGuid)
                putExtra(SELECT_GUIDS, selectGuids)
                putExtra(MULTI_SELECT, multiSelect)
                context.startActivity(this)
            }
        }

    }
}
