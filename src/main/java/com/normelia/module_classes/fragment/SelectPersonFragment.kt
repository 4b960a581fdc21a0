/*
 * Shows a grid of chosen people for one role (approver or CC), always ending with an add tile that
 * opens a person-selection screen. One mutable list backs the adapter. Selections come in through
 * addPerson, addPersons and event-bus results; each inserts before the add tile and then redraws
 * the whole grid. Event results are taken only when the event code matches this fragment's role.
 * getSelectUser returns the picks without the add tile.
 */
package com.normelia.module_classes.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.normelia.module.common.adapter.CommAdapter
import com.normelia.module.common.adapter.ViewHolder
import com.normelia.module.common.app.Code
import com.normelia.module.common.app.MainEvent
import com.normelia.module.common.base.BaseFragment
import com.normelia.module.common.base.BaseViewModel
import com.normelia.module.common.model.SelectUserModel
import com.normelia.module_classes.R
import com.normelia.module_classes.activity.LeaveSelectPersonActivity
import com.normelia.module_classes.enums.SelectPersonEnum
import com.normelia.module_classes.model.SelectPerson
import com.normelia.module_im.uikit.common.ui.imageview.HeadImageView

class SelectPersonFragment : BaseFragment<BaseViewModel>() {

    // The last item is always the add button
    var list: MutableList<SelectUserModel> = mutableListOf(SelectUserModel(isAddBtn = true))

    /**
     * Built on first use over the same list instance, so any change to list appears after a notify
     * call.
     */
    val adapter: CommAdapter<SelectUserModel> by lazy {
        object : CommAdapter<SelectUserModel>(context, R.layout.class_item_select_user, list) {
            override fun convert(holder: ViewHolder?, t: SelectUserModel?, position: Int) {
                super.convert(holder, t, position)
                holder?.apply {
                    val ivAdd = getView(R.id.ivAdd) as ImageView
                    val ivHeader = getView(R.id.ivHeader) as HeadImageView
                    val ivDelete = getView(R.id.ivDelete) as ImageView
                    val tvName = getView(R.id.tvName) as TextView
                    // The add tile shows only its plus icon. The name is INVISIBLE rather than
                    // GONE, so it still takes up space in the tile.
                    if (t != null && t.isAddBtn) {
                        ivAdd.visibility = View.VISIBLE
                        ivHeader.visibility = View.GONE
                        ivDelete.visibility = View.GONE
                        tvName.visibility = View.INVISIBLE
                    } else {
                        ivAdd.visibility = View.GONE
                        ivHeader.visibility = View.VISIBLE
                        tvName.visibility = View.VISIBLE
                        // A chosen person gets a delete icon only when its canDelete flag is set.
                        if (t != null && t.canDelete) {
                            ivDelete.visibility = View.VISIBLE
                        } else {
                            ivDelete.visibility = View.GONE
                        }
                    }

                    if (t != null && !t.isAddBtn) {
                        ivHeader.loadBuddyAvatar(t.accid)
                        tvName.text = t.name
                    }
                    // Removes the entry at the position this row was bound with, then redraws
                    // every row.
                    ivDelete.setOnClickListener {
                        list.removeAt(position)
                        notifyDataSetChanged()
                    }
                    ivAdd.setOnClickListener {
                        // Gathers the accids of everyone already chosen, skipping the add tile,
                        // and passes them to the selection screen as the current picks.
                        val guidList = arrayListOf<String>()
                        list.forEach { model ->
                            if (!model.isAddBtn)
                                guidList.add(model.accid)
                        }
                        // When the role is missing or is any other value, tapping add does
                        // nothing.
                        when (selectPersonType) {
                            SelectPersonEnum.APPROVER -> {
                                LeaveSelectPersonActivity.start(context!!, SelectPersonEnum.APPROVER, classGuid, true, guidList)

                            }
                            SelectPersonEnum.CC_PEOPLE -> {
                                LeaveSelectPersonActivity.start(context!!, SelectPersonEnum.CC_PEOPLE, classGuid, true, guidList)
                            }
                            else -> {}
                        }
                    }
                }
            }
        }
    }

    val column by lazy {
        // Falls back to 4 only when there are no arguments. If arguments exist but lack this key,
        // Bundle.getInt returns 0.
        arguments?.getInt(COLUMN) ?: 4
    }

    val selectPersonType by lazy {
        // Null when the argument is absent or is not a SelectPersonEnum.
        arguments?.getSerializable(SELECT_PERSON_TYPE) as? SelectPersonEnum
    }

    val classGuid by lazy {
        arguments?.getString("key_class_id") ?: ""
    }

    companion object {
        const val SELECT_PERSON_TYPE = "select_person_type"
        const val COLUMN = "arg_column"
        /**
         * Stores the column count, the role and the class id under the keys that the lazy
         * properties above read back.
         */
        fun newInstance(selectPersonEnum: SelectPersonEnum, classGuid: String, column: Int = 4) =
                SelectPersonFragment().apply {
                    arguments = Bundle().apply {
                        putInt(COLUMN, column)
                        putSerializable(SELECT_PERSON_TYPE, selectPersonEnum)
                        putString("key_class_id", classGuid)
                    }
                }
    }

    fun getSelectUser(): List<SelectUserModel> {
        return list.filter { !it.isAddBtn }
    }

    fun addPerson(selectUser: SelectUserModel) {
        // People are matched by accid, so a repeat is ignored. Inserting at size - 1 keeps the add
        // tile last. For example, [A, add] has size 2, so B goes in at index 1, giving [A, B,
        // add].
        if (list.map { it.accid }.contains(selectUser.accid))
            return
        list.add(list.size - 1, selectUser)
        adapter.notifyDataSetChanged()
    }

    fun clear() {
        list.clear()
        // Puts the add tile back so the list still ends with it.
        list.add(SelectUserModel(isAddBtn = true))
        adapter.notifyDataSetChanged()
    }

    fun addPersons(selectUsers: List<SelectUserModel>) {
        val guidList = list.map { it.accid }
        // Only ids already in the list before this call are filtered out. Duplicates within
        // selectUsers itself all get inserted.
        list.addAll(list.size - 1, selectUsers.filter { !guidList.contains(it.accid) })
        adapter.notifyDataSetChanged()
    }

    override fun getViewModelClass(): Class<BaseViewModel> = BaseViewModel::class.java

    override fun initLayout(): Int = R.layout.class_fragment_select_person

    override fun initView(savedInstanceState: Bundle?) {
        // Reading column here fixes the grid width from the arguments at view setup.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = GridLayoutManager(context, column)


    }

    override fun initData() {
    }

    /**
     * Turning the event bus on is what routes events into mainThreadEvent.
     */
    override fun useEventBus(): Boolean = true

    override fun mainThreadEvent(mainEvent: MainEvent<*>) {
        when (mainEvent.code) {
            Code.CLASS_SELECT_APPROVER -> {
                if (selectPersonType == SelectPersonEnum.APPROVER) {
                    // If the data is not a list, an empty list is used. Each SelectPerson is
                    // mapped to a model from its guid and name, then inserted before the add tile
                    // with no accid check.
                    val users = mainEvent.data as? MutableList<SelectPerson> ?: arrayListOf()
                    list.addAll(list.size - 1, users.map { SelectUserModel(it.guid, it.name) })
                    adapter.notifyDataSetChanged()
                }
            }
            Code.CLASS_SELECT_CC_PEOPLE -> {
                if (selectPersonType == SelectPersonEnum.CC_PEOPLE) {
                    val users = mainEvent.data as? MutableList<SelectPerson> ?: arrayListOf()
                    list.addAll(list.size - 1, users.map { SelectUserModel(it.guid, it.name) })
                    adapter.notifyDataSetChanged()
                }
            }
            else -> {}
        }
    }

}
