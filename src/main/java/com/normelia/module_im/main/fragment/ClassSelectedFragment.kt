/*
 * A class member list loaded through ClassSelectedViewModel is shown in one of two modes chosen by
 * an argument. In address-book mode, tapping a row opens that user's profile and the selection
 * controls are hidden. Otherwise, taps toggle membership in selectedIds, and the confirm button or
 * toolbar navigation posts that list on the EventBus before finishing the activity. All arguments
 * are read lazily from the bundle built by newInstance. initData seeds selectedIds before the
 * teacher list is requested, so refresh can mark previously chosen users when the data arrives.
 */
package com.normelia.module_im.main.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.normelia.module.common.adapter.CommAdapter
import com.normelia.module.common.adapter.ViewHolder
import com.normelia.module.common.app.Code
import com.normelia.module.common.app.MainEvent
import com.normelia.module.common.base.BaseActivity
import com.normelia.module.common.base.BaseFragment
import com.normelia.module.common.model.AddressBookModel
import com.normelia.module.common.utils.ConfigUtils
import com.normelia.module.common.widget.overscroll.OverScrollDecoratorHelper
import com.normelia.module_im.R
import com.normelia.module_im.main.activity.PersonalInfoActivity
import com.normelia.module_im.main.viewModel.ClassSelectedViewModel
import com.normelia.module_im.uikit.common.ui.imageview.HeadImageView
import org.greenrobot.eventbus.EventBus

class ClassSelectedFragment : BaseFragment<ClassSelectedViewModel>() {

    /**
     * Ids that are already team members; refresh shows them checked and locked so they cannot be
     * unticked. An empty list is used when the argument is absent.
     */
    val teamMemberIds: ArrayList<String> by lazy {
        arguments?.getStringArrayList(TEAM_IDS) ?: ArrayList()
    }

    /**
     * The same instance is posted in MainEvent by both the confirm button and toolbar navigation.
     * It only gains ids from taps and arguments, never from teamMemberIds.
     */
    var selectedIds: ArrayList<String> = ArrayList()

    val isAddressBook: Boolean by lazy {
        arguments?.getBoolean(KEY_IS_ADDRESS_BOOK) ?: false
    }

    val classGuid: String by lazy {
        arguments?.getString("key_class_id") ?: ""
    }

    /**
     * refresh clears and refills this list in place rather than reassigning it.
     */
    var list: MutableList<AddressBookModel> = ArrayList()
    private val adapter by lazy {
        object : CommAdapter<AddressBookModel>(context, R.layout.team_member_item_layout, list) {
            @SuppressLint("SetTextI18n")
            override fun onItemClick(view: View, holder: ViewHolder, position: Int) {
                super.onItemClick(view, holder, position)
                val model = datas[position]
                if (isAddressBook) {
                    PersonalInfoActivity.start(this@ClassSelectedFragment.context!!, model.userGuid)
                    return
                }
                // A row with isSelected true and isEnable false is a locked team member, and the
                // early return ignores the tap. An enabled checked row is unticked and its id
                // removed.
                if (model.isSelected) {
                    if (!model.isEnable) return
                    model.isSelected = false
                    model.isEnable = true
                    selectedIds.remove(model.userGuid)
                } else {
                    model.isSelected = true
                    model.isEnable = true
                    selectedIds.add(model.userGuid)
                }
                updateSelectCount()
                // Only the tapped row is rebound, so just its checkbox image changes.
                notifyItemChanged(position)
            }

            override fun convert(holder: ViewHolder, model: AddressBookModel, position: Int) {
                super.convert(holder, model, position)
                val ivSelected = holder.getView<ImageView>(R.id.ivSelected)
                val headImageView = holder.getView<HeadImageView>(R.id.ivHeader)
                headImageView.loadBuddyAvatar(model.userGuid)
                holder.setText(R.id.tvUsername, model.userName)
                if (isAddressBook) {
                    holder.setVisibility(R.id.ivSelected, View.GONE)
                } else {
                    holder.setVisibility(R.id.ivSelected, View.VISIBLE)
                }
                // Three checkbox states are drawn: checked, gray-checked for locked members, and
                // unchecked.
                if (model.isSelected) {
                    if (model.isEnable) {
                        ivSelected.setImageResource(R.drawable.comm_checkbox_checked)
                    } else {
                        ivSelected.setImageResource(R.drawable.comm_checkbox_checked_gray)
                    }
                } else {
                    ivSelected.setImageResource(R.drawable.comm_checkbox_unchecked)
                }
            }
        }
    }

    /**
     * requireView throws if the fragment has no view, so this runs only after the view exists
     * (from initData and clicks). The count excludes locked members; for example, 3 existing
     * members plus 2 tapped users shows 2.
     */
    fun updateSelectCount() {
        val tvSelectedCount = requireView().findViewById<TextView>(R.id.tvSelectedCount)
        tvSelectedCount.text = "已选择:${selectedIds.size}人"
    }

    override fun initLayout()= R.layout.im_fragment_class_selected

    override fun getViewModelClass(): Class<ClassSelectedViewModel> =
        ClassSelectedViewModel::class.java

    override fun initView(savedInstanceState: Bundle?) {
        observe()

        val llAction = requireView().findViewById<RelativeLayout>(R.id.rlBottomAction)
        // Hiding the bottom bar in address-book mode also hides btnConfirm, so IM_CREATE_TEAM is
        // not posted there.
        llAction.visibility = if (isAddressBook) {
            View.GONE
        } else {
            View.VISIBLE
        }

        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(context)

        OverScrollDecoratorHelper.setUpOverScroll(requireView().findViewById<RecyclerView>(R.id.recyclerView))
        ConfigUtils.configRecycleView(requireView().findViewById<RecyclerView>(R.id.recyclerView))

        requireView().findViewById<Button>(R.id.btnConfirm).setOnClickListener(this)
        val baseActivity = activity as? BaseActivity<*>
        // Replaces the toolbar's navigation action. The current selection is sent back with
        // IM_CHANGE_SELECTED_ID before the activity closes, except in address-book mode.
        baseActivity?.toolbar?.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!isAddressBook) {
                    EventBus.getDefault()
                        .post(MainEvent(Code.IM_CHANGE_SELECTED_ID, selectedIds))
                }
                activity?.finish()
            }
        })
    }

    override fun onWidgetClick(v: View?) {
        super.onWidgetClick(v)
        when (v?.id) {
            R.id.btnConfirm -> {
                // Posts the selected ids for team creation; locked team members are not part of
                // this list.
                EventBus.getDefault().post(MainEvent(Code.IM_CREATE_TEAM, selectedIds))
                activity?.finish()
            }
        }
    }

    private fun observe() {
        // The fragment is the lifecycle owner, and null emissions are skipped.
        viewModel.teacherList.observe(this, Observer { list: List<AddressBookModel>? ->
            list?.let {
                refresh(it)
            }
        })
    }

    /**
     * The incoming models are mutated directly. Because of the else-if, an id found in both
     * teamMemberIds and selectedIds ends up locked. Models in neither keep whatever flags they
     * arrived with.
     */
    private fun refresh(data: List<AddressBookModel>) {
        this@ClassSelectedFragment.list.clear()
        // Existing team members are shown checked and locked; previously selected ones stay editable
        data.forEach {
            if (teamMemberIds.contains(it.userGuid)) {
                it.isSelected = true
                it.isEnable = false
            } else if (selectedIds.contains(it.userGuid)) {
                it.isSelected = true
                it.isEnable = true
            }
        }
        this@ClassSelectedFragment.list.addAll(data)
        adapter.notifyDataSetChanged()
    }

    /**
     * selectedIds must be filled before getUserList so that refresh can pre-check these users.
     * updateSelectCount shows the initial total immediately.
     */
    override fun initData() {
        this@ClassSelectedFragment.selectedIds.addAll(
            arguments?.getStringArrayList(SELECT_IDS) ?: ArrayList()
        )
        updateSelectCount()
        getUserList()
    }

    private fun getUserList() {
        // Sends an empty string when no class id was passed.
        viewModel.getTeacherList(classGuid)
    }

    companion object {
        const val TEAM_IDS = "TEAM_IDS"
        const val SELECT_IDS = "SELECT_IDS"
        const val KEY_IS_ADDRESS_BOOK = "key_is_address_book"
        /**
         * The keys written here must match those read by the lazy properties. The class id uses a
         * literal that is also repeated in classGuid.
         */
        fun newInstance(
            teamMemberIds: ArrayList<String>,
            selectedIds: ArrayList<String>,
            isAddressBook: Boolean,
            classGuid: String
        ): ClassSelectedFragment {
            val fragment = ClassSelectedFragment()
            val bundle = Bundle()
            bundle.putStringArrayList(TEAM_IDS, teamMemberIds)
            bundle.putStringArrayList(SELECT_IDS, selectedIds)
            bundle.putBoolean(KEY_IS_ADDRESS_BOOK, isAddressBook)
            bundle.putString("key_class_id", classGuid)
            fragment.arguments = bundle
            return fragment
        }
    }
}
