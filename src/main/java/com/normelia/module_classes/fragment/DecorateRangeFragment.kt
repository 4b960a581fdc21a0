/*
 * Shows the checkable student or parent members of a class group and broadcasts the selection
 * whenever it changes. The mode comes from a boolean argument, and decides which half of the view
 * model's `groupMember` data fills `list` and which event code is posted. Tapping a row or the
 * "select all" row changes the checked flags, syncs the `radio` button with
 * `adapter.isAllChecked()`, and posts the whole `list` through the default EventBus inside a
 * `MainEvent`. `observe()` replaces the list contents on each new value.
 */
package com.normelia.module_classes.fragment

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.normelia.module.common.adapter.OnItemClickListener
import com.normelia.module.common.adapter.ViewHolder
import com.normelia.module.common.app.Code
import com.normelia.module.common.app.MainEvent
import com.normelia.module.common.base.BaseFragment
import com.normelia.module_classes.R
import com.normelia.module_classes.adapter.DecorateAdapter
import com.normelia.module_classes.model.DTO
import com.normelia.module_classes.viewmodel.DecorateRangeViewModel
import com.orhanobut.logger.Logger

import org.greenrobot.eventbus.EventBus

class DecorateRangeFragment : BaseFragment<DecorateRangeViewModel>() {
    private val student by lazy {
        // A missing arguments bundle reads as false, so the fragment then runs in parent mode.
        arguments?.getBoolean(IS_STUDENT) ?: false
    }
    /**
     * Only cleared and refilled in place, never reassigned, so it stays the same object that was
     * passed to the adapter.
     */
    var list: MutableList<DTO> = mutableListOf()
    val adapter: DecorateAdapter by lazy {
        DecorateAdapter(context!!, list)
    }
    val manager: LinearLayoutManager by lazy {
        LinearLayoutManager(context!!)
    }

    companion object {
        private const val IS_STUDENT: String = "is_student"
        /**
         * Store the mode in the arguments bundle instead of a constructor parameter, so `student`
         * can read it back after the fragment is created.
         */
        fun newInstance(isStudent: Boolean): Fragment = DecorateRangeFragment().apply {
            arguments = Bundle().apply {
                putBoolean(IS_STUDENT, isStudent)
            }

        }
    }

    override fun getViewModelClass(): Class<DecorateRangeViewModel> {
        return DecorateRangeViewModel::class.java
    }

    override fun initLayout(): Int {
        return R.layout.class_fragment_decorate_range
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Register the observer before the list is wired, so later data updates reach this view.
        observe()
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = manager
        adapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemLongClick(view: View?, holder: ViewHolder?, position: Int): Boolean {
                return false
            }

            override fun onItemClick(view: View?, holder: ViewHolder?, position: Int) {
                // Toggle only the tapped item, then redraw the whole list.
                list[position].isChecked = !list[position].isChecked
                adapter.notifyDataSetChanged()
                // Recompute the select-all state after each toggle, so checking the last unchecked
                // item turns the radio on and unchecking any item turns it off.
                requireView().findViewById<RadioButton>(R.id.radio).isChecked =adapter.isAllChecked()
                // Post the full list with its current flags, not just the changed item.
                EventBus.getDefault().post(MainEvent(if(student) Code.CLASS_PUBLIC_STUDENT_CHANGE else Code.CLASS_PUBLIC_PARENT_CHANGE,list))
            }
        })
        // Set the initial select-all state from whatever `list` already holds.
        requireView().findViewById<RadioButton>(R.id.radio).isChecked = adapter.isAllChecked()
        requireView().findViewById<LinearLayout>(R.id.llAllChecked).setOnClickListener(this)
    }

    override fun initData() {
    }

    override fun onWidgetClick(v: View?) {
        super.onWidgetClick(v)
        when (v?.id) {
            R.id.llAllChecked -> {
                // Flip the radio first, then push its new state to every item, so one tap checks
                // all items or clears all of them.
                requireView().findViewById<RadioButton>(R.id.radio).isChecked = !requireView().findViewById<RadioButton>(R.id.radio).isChecked
                adapter.changeAllChecked(requireView().findViewById<RadioButton>(R.id.radio).isChecked)
                EventBus.getDefault().post(MainEvent(if(student) Code.CLASS_PUBLIC_STUDENT_CHANGE else Code.CLASS_PUBLIC_PARENT_CHANGE,list))
            }
        }
    }

    private fun observe() {
        viewModel.groupMember.observe(this, Observer {
            Logger.i(it.parentDTO.size.toString())
            if (student) {
                // Clear before adding, so a repeated emission replaces the members instead of
                // appending duplicates.
                list.clear()
                list.addAll(it.studentDTO)
                adapter.notifyDataSetChanged()
            } else {
                list.clear()
                list.addAll(it.parentDTO)
                adapter.notifyDataSetChanged()
            }
            // Sync the select-all radio to the new data, since each refill can change whether
            // every item is checked.
            requireView().findViewById<RadioButton>(R.id.radio).isChecked = adapter.isAllChecked()
            // Hide the select-all row when there are no members to select.
            requireView().findViewById<LinearLayout>(R.id.llAllChecked).visibility = if (list.isEmpty()) View.GONE else View.VISIBLE
        })
    }

}
