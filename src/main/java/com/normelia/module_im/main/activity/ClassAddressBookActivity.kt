/*
 * Lists a class's parents from ClassSelectedViewModel and runs in one of two modes. In
 * address-book mode a tapped row opens the person's profile. In picker mode rows carry checkboxes,
 * and the chosen user ids build up in selectedIds. Ids in teamMemberIds show as checked but
 * locked. The selection is shared with other open picker screens through EventBus: leaving posts
 * IM_CHANGE_SELECTED_ID with the current ids, and receiving that code replaces selectedIds and
 * redraws the checks. Confirm posts IM_CREATE_TEAM, and every instance finishes when it receives
 * that code.
 */
package com.normelia.module_im.main.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.facade.annotation.Route
import com.normelia.module.common.adapter.CommAdapter
import com.normelia.module.common.adapter.ViewHolder
import com.normelia.module.common.app.Code
import com.normelia.module.common.app.MainEvent
import com.normelia.module.common.base.BaseActivity
import com.normelia.module.common.model.AddressBookModel
import com.normelia.module.common.utils.ConfigUtils
import com.normelia.module.common.widget.overscroll.OverScrollDecoratorHelper
import com.normelia.module_im.Cache
import com.normelia.module_im.R
import com.normelia.module_im.main.viewModel.ClassSelectedViewModel
import com.normelia.module_im.uikit.common.ui.imageview.HeadImageView

import org.greenrobot.eventbus.EventBus

@Route(path = "/im/AddressBook")
class ClassAddressBookActivity : BaseActivity<ClassSelectedViewModel>() {


    override fun getViewModelClass(): Class<ClassSelectedViewModel> = ClassSelectedViewModel::class.java;

    override fun initLayout(): Int = R.layout.im_activity_class_address_book;

    /**
     * Only start() sets this to true; startActivity() passes the caller's choice.
     */
    val isAddressBook: Boolean by lazy { intent?.getBooleanExtra("key_is_address_book", false) ?: false };

    val classGuid: String by lazy { intent?.getStringExtra("key_class_id") ?: "" };

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState);
        observe();
        // The bottom bar with the confirm button and the selected count is needed only in picker
        // mode.
        findViewById<RelativeLayout>(R.id.rlBottomAction).visibility = if (isAddressBook) View.GONE else View.VISIBLE;

        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter;
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(Cache.context);
        val scrollView = findViewById<NestedScrollView>(R.id.scrollView);
        OverScrollDecoratorHelper.setUpOverScroll(scrollView);
        ConfigUtils.configRecycleView(findViewById<RecyclerView>(R.id.recyclerView));

        findViewById<Button>(R.id.btnConfirm).setOnClickListener(this);
        // Both the toolbar back arrow and the system back button post the current selection before
        // closing, so the screen underneath can sync its checkboxes. Address-book mode posts
        // nothing.
        toolbar?.setNavigationOnClickListener {
            if (!isAddressBook) {
                EventBus.getDefault().post(MainEvent(Code.IM_CHANGE_SELECTED_ID, selectedIds))
            }
            finish();
        };
        findViewById<ConstraintLayout>(R.id.clTeacher).setOnClickListener(this);
    }

    override fun onBackPressed() {
        if (!isAddressBook) {
            EventBus.getDefault().post(MainEvent(Code.IM_CHANGE_SELECTED_ID, selectedIds))
        }
        super.onBackPressed()
    }

    override fun onWidgetClick(v: View?) {
        super.onWidgetClick(v);

        when (v?.id) {


            // This activity also handles IM_CREATE_TEAM in mainThreadEvent, so the event closes
            // any other instances still on the stack as well as this one.
            R.id.btnConfirm -> {
                EventBus.getDefault().post(MainEvent(Code.IM_CREATE_TEAM, selectedIds))
                finish();
            }
            R.id.clTeacher -> {
                // Opens the teacher list with the same mode, locked members and current selection,
                // so choices carry across both screens.
                ClassSelectedActivity.startActivity(this@ClassAddressBookActivity, isAddressBook, teamMemberIds, selectedIds, classGuid);
            }

        }
    }

    private fun observe() {
        viewModel.parentList.observe(this) {
            if (it != null) {
                refresh(it)
            }
        }
    }

    /**
     * Marks rows before showing them, and membership wins over selection. Example:
     * teamMemberIds=[a] and selectedIds=[a,b] give a checked and grayed, unable to be unticked,
     * and b checked and enabled. Rows in neither list keep whatever flags the model already had.
     */
    private fun refresh(data: List<AddressBookModel>) {
        list.clear()
        data.forEach {
            if (teamMemberIds.contains(it.userGuid)) {
                it.isSelected = true
                it.isEnable = false;
            } else if (selectedIds.contains(it.userGuid)) {
                it.isSelected = true
                it.isEnable = true
            }
        }
        list.addAll(data);
        adapter.notifyDataSetChanged()
    }

    override fun initData() {
        // The selection passed in is loaded before the fetch starts, so refresh() can tick those
        // rows.
        selectedIds.addAll(intent?.getStringArrayListExtra(SELECT_IDS) ?: arrayListOf())
        updateSelectCount();
        getUserList();
        // In picker mode, an empty member list means new contacts are being chosen; otherwise
        // people are being invited to an existing team.
        setTitle(if (isAddressBook) "班级通讯录" else if (teamMemberIds.isEmpty()) "选择联系人" else "邀请群成员");
    }

    private val adapter by lazy {
        object : CommAdapter<AddressBookModel>(this@ClassAddressBookActivity, R.layout.team_member_item_layout, list) {
            override fun convert(holder: ViewHolder, model: AddressBookModel, position: Int) {
                super.convert(holder, model, position);
                val ivSelected = holder.getView(R.id.ivSelected) as ImageView;
                val headView = holder.getView(R.id.ivHeader) as HeadImageView;
                headView.loadBuddyAvatar(model.userGuid)
                holder.setText(R.id.tvUsername, model.userName);

                if (isAddressBook) {
                    holder.setVisibility(R.id.ivSelected, View.GONE);
                } else {
                    holder.setVisibility(R.id.ivSelected, View.VISIBLE);
                }
                // Three states: checked and enabled, checked but locked (gray), and unchecked.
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

            @SuppressLint("SetTextI18n")
            override fun onItemClick(view: View, holder: ViewHolder, position: Int) {
                super.onItemClick(view, holder, position)
                // The adapter was built on the same list that refresh() fills, so the position
                // points to the model shown on screen.
                val model = getDatas()[position];
                if (isAddressBook) {
                    PersonalInfoActivity.start(this@ClassAddressBookActivity, model.userGuid)
                } else {
                    // Locked rows ignore taps. Otherwise the flag and selectedIds change together,
                    // adding only when the row was unchecked, so taps never put duplicate ids in
                    // the list.
                    if (model.isSelected) {
                        if (model.isEnable.not()) {
                            return
                        }
                        model.isSelected = false
                        model.isEnable = true
                        selectedIds.remove(model.userGuid);
                    } else {
                        model.isSelected = true
                        model.isEnable = true
                        selectedIds.add(model.userGuid);
                    }
                    updateSelectCount();
                    notifyItemChanged(position);
                }

            }

        }
    }

    private fun getUserList() {
        viewModel.getParentList(classGuid);
    }

    /**
     * The count is selectedIds.size and can include ids whose rows are not in this list, such as
     * ones chosen on the teacher screen.
     */
    fun updateSelectCount() {
        findViewById<TextView>(R.id.tvSelectedCount).text = "已选择:${selectedIds.size}人";
    }

    /**
     * The adapter holds this list object, so its contents are replaced in place rather than by
     * assigning a new list.
     */
    var list: MutableList<AddressBookModel> = mutableListOf();
    val teamMemberIds: ArrayList<String> by lazy { intent?.getStringArrayListExtra(TEAM_IDS) ?: arrayListOf() };
    var selectedIds: ArrayList<String> = arrayListOf();
    /**
     * Only enabled rows are recomputed, so locked team members stay checked whatever selectedIds
     * contains.
     */
    fun refreshSelected() {
        list.forEach {
            if (it.isEnable) {
                it.isSelected = selectedIds.contains(it.userGuid);
            }
        }
        adapter.notifyDataSetChanged()
        updateSelectCount();
    }

    override fun mainThreadEvent(mainEvent: MainEvent<*>) {
        when (mainEvent.code) {
            Code.IM_CHANGE_SELECTED_ID -> {
                // Takes the sender's list as the new selection. A payload that is not an ArrayList
                // clears the selection.
                selectedIds = mainEvent.data as? ArrayList<String> ?: ArrayList();
                refreshSelected()
            }
            Code.IM_CREATE_TEAM -> {
                finish();
            }
            else -> {}

        }
    }

    override fun useEventBus(): Boolean = true;

    companion object {
        const val SELECT_IDS = "SELECT_IDS"
        const val TEAM_IDS = "TEAM_IDS"
        fun startActivity(context: Context, isAddressBook: Boolean, teamMemberIds: ArrayList<String>, selectedIds: ArrayList<String>, classGuid: String) {
            val intent = Intent(context, ClassAddressBookActivity::class.java);
            intent.putExtra(SELECT_IDS, selectedIds);
            intent.putExtra(TEAM_IDS, teamMemberIds);
            intent.putExtra("key_is_address_book", isAddressBook);
            intent.putExtra("key_class_id", classGuid);
            context.startActivity(intent)
        }
        /**
         * Address-book mode: no member or selected ids are passed, so both lists stay empty.
         */
        fun start(context: Context, classGuid: String) {
            val intent = Intent(context, ClassAddressBookActivity::class.java);
            intent.putExtra("key_is_address_book", true);
            intent.putExtra("key_class_id", classGuid);
            context.startActivity(intent)
        }
    }
}
