/*
 * Lets the user pick chat contacts from their friend list, from school or department directories,
 * or from class address books. Depending on the action extra, it then either returns the picked
 * accounts to the caller as a result or invites them into an existing team. Friends are read from
 * the NIM FriendService in initData, while the class list and the user's school and department
 * arrive from the view model through LiveData. The choice lives in selectedUsers, which is handed
 * to the screens opened from here; event-bus events carrying a new list replace it and resync the
 * friend rows. When isAddressBook is true, checkboxes and the bottom bar are hidden and tapping a
 * friend opens their profile.
 */
package com.normelia.module_im.main.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.friend.FriendService
import com.netease.nimlib.sdk.team.TeamService
import com.normelia.module.common.app.Code
import com.normelia.module.common.app.MainEvent
import com.normelia.module.common.base.BaseActivity
import com.normelia.module.common.adapter.CommAdapter
import com.normelia.module.common.adapter.ViewHolder
import com.normelia.module.common.model.ClassModel
import com.normelia.module.common.utils.ConfigUtils
import com.normelia.module.common.widget.overscroll.OverScrollDecoratorHelper
import com.normelia.module_im.R
import com.normelia.module_im.contacts.ContactActivity
import com.normelia.module_im.main.model.FriendInfo
import com.normelia.module_im.main.viewModel.TeamMemberSelectViewModel
import com.normelia.module_im.uikit.api.NimUIKit
import com.normelia.module_im.uikit.business.team.helper.TeamHelper
import com.normelia.module_im.uikit.common.ui.imageview.HeadImageView

class TeamMemberSelectActivity : BaseActivity<TeamMemberSelectViewModel>() {
    companion object {
        /**
         * Intent extra keys read lazily by teamMemberIds, teamId and action below.
         */
        const val TEAM_IDS = "TEAM_IDS"
        const val TEAM_ID = "TEAM_ID"
        const val KEY_ACTION = "KEY_ACTION"

        /**
         * Sends only the action, so teamMemberIds is empty and teamId is "", which makes initData
         * pick the contact-selection title.
         */
        fun startActivityForResult(
            context: Activity, action: String,
            requestCode: Int,
        ) {
            val intent = Intent(context, TeamMemberSelectActivity::class.java)
            intent.putExtra(KEY_ACTION, action)
            context.startActivityForResult(intent, requestCode)
        }

        /**
         * Uses startActivity, so no result comes back; teamIds are the current members, which show
         * as checked and locked.
         */
        fun addTeamMember(
            context: Context, action: String,
            teamId: String, teamIds: ArrayList<String>,
        ) {
            val intent = Intent(context, TeamMemberSelectActivity::class.java)
            intent.putExtra(KEY_ACTION, action)
            intent.putExtra(TEAM_ID, teamId)
            intent.putExtra(TEAM_IDS, teamIds)
            context.startActivity(intent)
        }
    }


    /**
     * deptName, schoolName and deptId stay at their defaults until the sysUser observer fills
     * them, so a directory tap before that passes empty names and id 0.
     */
    var deptName: String = ""
    var schoolName: String = ""
    internal var isAddressBook = false
    var deptId: Long = 0
    /**
     * Backing list owned by friendsAdapter; it is changed in place (clear/addAll) because the
     * adapter keeps this same reference.
     */
    var friendList = mutableListOf<FriendInfo>()
    /**
     * Backing list of classAdapter, refilled in place by the classModelList observer.
     */
    var list = mutableListOf<ClassModel>()

    /**
     * Accounts already in the team; an empty list when the extra is missing.
     */
    private val teamMemberIds by lazy {
        intent?.getStringArrayListExtra(TEAM_IDS) ?: arrayListOf()
    }
    /**
     * Accounts picked on this screen. Locked members never enter it from a click, since clicks on
     * them return early. Events replace the whole list rather than merging into it.
     */
    internal var selectedUsers = arrayListOf<String>()


    private val friendsAdapter by lazy {
        object : CommAdapter<FriendInfo>(
            this,
            R.layout.team_member_item_layout,
            friendList,
        ) {

            override fun convert(
                holder: ViewHolder,
                friendInfo: FriendInfo,
                position: Int,
            ) {
                super.convert(holder, friendInfo, position)
                // Existing team members are shown as selected and cannot be toggled
                if (teamMemberIds.size > 0) {
                    // Runs on every bind, so a locked row is locked again even if its flags were
                    // changed elsewhere.
                    for (i in 0..teamMemberIds.size - 1) {
                        if (friendInfo.userInfo.account == teamMemberIds[i]) {
                            friendInfo.isSelected = true
                            friendInfo.isEnable = false
                        }
                    }
                }

                val ivSelected = holder.getView<ImageView>(R.id.ivSelected)
                val ivHeader = holder.getView<HeadImageView>(R.id.ivHeader)
                ivHeader.loadBuddyAvatar(friendInfo.userInfo.account)
                holder.setText(R.id.tvUsername, friendInfo.userInfo.name)
                // In address-book mode the checkbox is hidden, but the flags above are still set.
                if (isAddressBook) {
                    holder.setVisibility(R.id.ivSelected, View.GONE)
                } else {
                    holder.setVisibility(R.id.ivSelected, View.VISIBLE)
                }
                // Three looks: selected and enabled is checked, selected and disabled is grey
                // checked (an existing member), anything else is unchecked.
                if (friendInfo.isSelected) {
                    if (friendInfo.isEnable) {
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

                // Reads from the adapter's datas, which is friendList.
                var friendInfo = datas[position]
                if (isAddressBook) {
                    PersonalInfoActivity.start(
                        this@TeamMemberSelectActivity,
                        friendInfo.userInfo.account
                    )
                } else {
                    if (friendInfo.isSelected) {
                        // Tapping a locked existing member does nothing, so members cannot be
                        // deselected.
                        if (!friendInfo.isEnable) {
                            return
                        }
                        friendInfo.isSelected = false
                        friendInfo.isEnable = true
                        selectedUsers.remove(friendInfo.userInfo.account)
                    } else {
                        friendInfo.isSelected = true
                        friendInfo.isEnable = true
                        selectedUsers.add(friendInfo.userInfo.account)
                    }
                    // Updates the counter first, then redraws all rows so the new checkbox state
                    // shows.
                    updateSelectCount()
                    notifyDataSetChanged()
                }


            }
        }
    }

    private val action: String? by lazy {
        intent?.getStringExtra(KEY_ACTION)
    }
    private val teamId: String by lazy {
        intent?.getStringExtra(TEAM_ID) ?: ""
    }
    override fun getViewModelClass() = TeamMemberSelectViewModel::class.java

    override fun initLayout() = R.layout.im_activity_team_member_select


    /**
     * initMyFriend fills the friend list at once, while the sys user and classes arrive later
     * through the observers. Title order: address book first, then no existing members (pick
     * contacts), otherwise invite members.
     */
    override fun initData() {
        initMyFriend()
        viewModel.loadSysUser()
        setTitle(if (isAddressBook) "班级通讯录" else if (teamMemberIds.isNullOrEmpty()) "选择联系人" else "邀请群成员")
        // The confirm bar is hidden in address-book mode, so doCreateTeam is only reached through
        // the IM_CREATE_TEAM event there.
        findViewById<RelativeLayout>(R.id.rlBottomAction).visibility =
            if (isAddressBook) View.GONE else View.VISIBLE
        viewModel.getClassList()
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)

        // The activity itself is the listener; btnConfirm, clSchool and clDept are dispatched in
        // onWidgetClick.
        findViewById<Button>(R.id.btnConfirm).setOnClickListener(this)
        OverScrollDecoratorHelper.setUpOverScroll(findViewById<NestedScrollView>(R.id.scrollView))

        findViewById<RecyclerView>(R.id.rcvMyClass).adapter = classAdapter
        findViewById<RecyclerView>(R.id.rcvMyClass).layoutManager =
            LinearLayoutManager(this@TeamMemberSelectActivity)
        ConfigUtils.configRecycleView(findViewById<RecyclerView>(R.id.rcvMyClass))
        observe()

        // The teacher contact section is shown only when isTeacher() is true.
        findViewById<LinearLayout>(R.id.llTeacherContact).visibility = if (isTeacher()) {
            View.VISIBLE
        } else {
            View.GONE
        }
        findViewById<ConstraintLayout>(R.id.clSchool).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.clDept).setOnClickListener(this)
    }

    private fun observe() {
        // A null list is ignored; otherwise the adapter's list is swapped in place and redrawn.
        viewModel.classModelList.observe(this, object : Observer<List<ClassModel>> {
            override fun onChanged(t: List<ClassModel>?) {
                t?.also {
                    list.clear()
                    list.addAll(t)
                    classAdapter.notifyDataSetChanged()
                }
            }
        })
        // Besides filling the labels, this makes the school and department rows visible and caches
        // their names and deptId for the clicks in onWidgetClick.
        viewModel.sysUser.observe(this, Observer {
            it?.let { user ->
                findViewById<TextView>(R.id.tvDeptName).text = user.deptName
                findViewById<TextView>(R.id.tvSchoolName).text = user.schoolName
                findViewById<ConstraintLayout>(R.id.clSchool).visibility = View.VISIBLE
                findViewById<ConstraintLayout>(R.id.clDept).visibility = View.VISIBLE
                deptName = user.deptName
                deptId = user.deptId
                schoolName = user.schoolName
            }
        })
    }


    /**
     * Both directory entries open the same screen with the existing members and the current
     * selection; the school entry passes id 0 and the department entry passes the cached deptId.
     */
    override fun onWidgetClick(v: View?) {
        super.onWidgetClick(v)
        when (v?.id) {
            R.id.btnConfirm -> doCreateTeam()
            R.id.clSchool -> {
                ContactActivity.startDept(
                    this, 0, schoolName, teamMemberIds,
                    selectedUsers
                )
            }

            R.id.clDept -> {
                ContactActivity.startDept(
                    this, deptId, deptName, teamMemberIds,
                    selectedUsers
                )
            }
        }
    }

    /**
     * With no action it returns without finishing. Create mode with nothing picked shows a toast
     * and stays open. Otherwise the screen finishes: create mode returns RESULT_OK with the
     * accounts, and invite mode invites only if something was picked.
     */
    private fun doCreateTeam() {
        if (TextUtils.isEmpty(action)) {
            return
        }
        if (action == "value_create_team") {
            if (selectedUsers.size <= 0) {
                Toast.makeText(this@TeamMemberSelectActivity, "请选择人员", Toast.LENGTH_SHORT).show()
                return
            }
            val intent = Intent()
            intent.putStringArrayListExtra("create_team_result_data", selectedUsers)
            setResult(Activity.RESULT_OK, intent)
        } else if (action == "value_invite_team_member") {
            if (!selectedUsers.isNullOrEmpty()) {
                inviteMembers(selectedUsers)
            }
        }
        // Runs right after the asynchronous invite request is issued, so that request's toasts
        // appear while this screen is closing.
        finish()
    }


    /**
     * Adds the accounts to teamId. The callback splits into three outcomes: a success with some
     * failed accounts, a full success, or a failure.
     */
    private fun inviteMembers(accounts: ArrayList<String>) {
        NIMClient.getService(TeamService::class.java)
            .addMembers(teamId, accounts).setCallback(
                object : RequestCallback<List<String>> {
                    override fun onSuccess(failedAccounts: List<String>?) {
                        // A success can still carry accounts that were not added; those go to
                        // TeamHelper.onMemberTeamNumOverrun instead of the success toast.
                        if (failedAccounts != null && !failedAccounts.isEmpty()) {
                            TeamHelper.onMemberTeamNumOverrun(
                                failedAccounts,
                                this@TeamMemberSelectActivity
                            )
                        } else {
                            Toast.makeText(
                                this@TeamMemberSelectActivity,
                                "添加群成员成功",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }

                    override fun onFailed(code: Int) {
                        // Code 810 gets its own message; any other code is shown in a generic
                        // failure text.
                        if (code == 810) {
                            Toast.makeText(
                                this@TeamMemberSelectActivity,
                                "群成员邀请已发出",
                                Toast.LENGTH_SHORT
                            ).show()
                        } else {
                            Toast.makeText(
                                this@TeamMemberSelectActivity,
                                "invite members failed, code=$code",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }

                    // Shows the exception message, or an empty toast when there is none.
                    override fun onException(exception: Throwable?) {
                        Toast.makeText(
                            this@TeamMemberSelectActivity,
                            exception?.message ?: "",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            )

    }

    /**
     * Only enabled rows are resynced, so locked members stay checked. For example, with
     * selectedUsers ["a"] and enabled rows a and b, a becomes selected and b is cleared.
     */
    fun refreshSelected() {
        for (friendInfo in friendsAdapter.datas) {
            if (friendInfo.isEnable) {
                friendInfo.isSelected = selectedUsers.contains(friendInfo.userInfo.account)
            }
        }
        friendsAdapter.notifyDataSetChanged()
        updateSelectCount()
    }

    /**
     * Counts only selectedUsers, so locked existing members are never included in the number.
     */
    fun updateSelectCount() {
        val tvSelectedCount = findViewById<TextView>(R.id.tvSelectedCount)
        tvSelectedCount.text = "已选择:" + selectedUsers.size + "人"
    }

    /**
     * Subscribes this screen to event-bus events, which are delivered to mainThreadEvent.
     */
    override fun useEventBus() = true
    override fun mainThreadEvent(mainEvent: MainEvent<*>) {
        when (mainEvent.code) {
            Code.IM_CHANGE_SELECTED_ID -> {
                // The cast checks only for ArrayList, so any other payload clears the selection
                // instead of throwing.
                var selectedIds = mainEvent.data as? ArrayList<String>
                this.selectedUsers = selectedIds ?: ArrayList<String>()
                refreshSelected()
            }
            // Takes the list sent back from another screen, then runs the same confirm path as
            // btnConfirm, which may finish this screen.
            Code.IM_CREATE_TEAM -> {
                var selectedIds = mainEvent.data as? ArrayList<String>
                this.selectedUsers = selectedIds ?: ArrayList<String>()
                refreshSelected()
                doCreateTeam()
            }
            else -> {

            }
        }
    }

    /**
     * The adapter is attached before loading. Friends the user-info provider cannot resolve are
     * skipped, and with no friends the list is left as it was.
     */
    private fun initMyFriend() {
        ConfigUtils.configRecycleView(findViewById<RecyclerView>(R.id.rcvMyFriends))
        findViewById<RecyclerView>(R.id.rcvMyFriends).adapter = friendsAdapter
        val friendService = NIMClient.getService(
            FriendService::class.java
        )
        val friends = friendService.friends
        if (friends != null && friends.size > 0) {
            val friendInfos = mutableListOf<FriendInfo>()
            for (friend in friends) {
                val friendInfo = FriendInfo()
                val userInfo = NimUIKit.getUserInfoProvider().getUserInfo(friend.account)
                if (userInfo != null) {
                    friendInfo.userInfo = userInfo
                    friendInfos.add(friendInfo)
                }
            }

            friendList.clear()
            friendList.addAll(friendInfos)
            friendsAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Each row shows the class name; a tap opens that class's address book with the mode, existing
     * members, current selection and the class guid.
     */
    private val classAdapter by lazy {
        object : CommAdapter<ClassModel>(
            this,
            R.layout.im_item_class_list,
            list,
        ) {
            override fun convert(holder: ViewHolder?, t: ClassModel?, position: Int) {
                super.convert(holder, t, position)
                holder?.let {
                    val tvClassName = it.getView<TextView>(R.id.tvClassName)
                    t?.run { tvClassName.text = name }
                }
            }

            override fun onItemClick(view: View?, holder: ViewHolder?, position: Int) {
                super.onItemClick(view, holder, position)
                // Reads from the activity's list, which is the same list this adapter shows.
                var model = list[position]
                ClassAddressBookActivity.startActivity(
                    this@TeamMemberSelectActivity, isAddressBook,
                    teamMemberIds, selectedUsers, model.guid
                )
            }
        }
    }
}
