/*
 * Shows and edits the settings of one team chat whose id comes from the launching intent: icon,
 * name, announcement, member grid, no-disturb and sticky switches, clearing history and quitting
 * or dissolving. Data arrives two ways: through view model LiveData, after initData asks it to
 * load the team, the members and the sticky state, and through the UI kit's team, member and
 * user-info observers, which are registered in initData and unregistered in onDestroy. Member
 * changes go through addTeamMembers, which rebuilds the member lists and the caller's role flags,
 * then rebuilds the grid and refreshes the team info. The caller's role and the team's extServer
 * group type decide which controls are shown and which taps do anything.
 */
package com.normelia.module_im.session.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.CompoundButton
import android.widget.Toast

import androidx.lifecycle.Observer

import com.google.gson.Gson
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.team.TeamService
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum
import com.netease.nimlib.sdk.team.constant.TeamMemberType
import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum
import com.netease.nimlib.sdk.team.model.Team
import com.netease.nimlib.sdk.team.model.TeamMember
import com.normelia.module.common.activity.showInputDialog
import com.normelia.module.common.activity.showTextDialog
import com.normelia.module.common.base.BaseActivity
import com.normelia.module.common.widget.overscroll.OverScrollDecoratorHelper
import com.normelia.module_im.R
import com.normelia.module_im.main.activity.CreateTeamActivity
import com.normelia.module_im.session.adapter.TeamMemberAdapter
import com.normelia.module_im.session.enums.GroupType
import com.normelia.module_im.session.model.ExtServer
import com.normelia.module_im.session.viewModel.AdvancedTeamInfoViewModel
import com.normelia.module_im.session.viewholder.TeamMemberHolder
import com.normelia.module_im.uikit.api.NimUIKit
import com.normelia.module_im.uikit.api.model.team.TeamDataChangedObserver
import com.normelia.module_im.uikit.api.model.team.TeamMemberDataChangedObserver
import com.normelia.module_im.uikit.api.model.user.UserInfoObserver
import com.normelia.module_im.uikit.business.session.helper.MessageListPanelHelper
import com.normelia.module_im.uikit.business.team.activity.AdvancedTeamAnnounceActivity
import com.normelia.module_im.uikit.business.team.activity.AdvancedTeamMemberInfoActivity
import com.normelia.module_im.uikit.business.team.helper.AnnouncementHelper
import com.normelia.module_im.uikit.business.team.helper.TeamHelper
import com.normelia.module_im.uikit.common.ToastHelper
import com.normelia.module_im.uikit.common.adapter.TAdapterDelegate
import com.normelia.module_im.uikit.common.media.imagepicker.ImagePickerLauncher
import com.normelia.module_im.uikit.common.media.model.GLImage

import kotlinx.android.synthetic.main.im_activity_advanced_team_info.*

import java.util.ArrayList
import java.util.Collections

/**
 * Acts as the adapter delegate for the member grid and as the shared checked-change listener for
 * both switches.
 */
class AdvancedTeamInfoActivity : BaseActivity<AdvancedTeamInfoViewModel>(), TAdapterDelegate,
    CompoundButton.OnCheckedChangeListener {

    /**
     * Read from the intent on first use; a missing extra gives an empty id, the same value start
     * uses by default.
     */
    val teamId by lazy {
        intent?.getStringExtra(EXTRA_ID) ?: ""
    }

    /**
     * 群主或管理员
     */
    private var isSelfAdmin = false
    /**
     * True when the caller's own member entry has the Manager type; addTeamMembers resets it and
     * recomputes it on every member update.
     */
    private var isSelfManager = false

    /**
     * 群成员
     */
    lateinit var members: MutableList<TeamMember>
    /**
     * Accounts of members whose type is Manager, rebuilt on each addTeamMembers pass.
     */
    private lateinit var managerList: MutableList<String>
    /**
     * Mirrors members account by account in the same sorted order; the header count and the grid
     * are built from this list.
     */
    private lateinit var memberAccounts: MutableList<String>

    var team: Team? = null
    private lateinit var teacherAdapter: TeamMemberAdapter
    private lateinit var teacherDataSource: MutableList<TeamMemberAdapter.TeamMemberItem>
    /**
     * Set to the caller's account when their entry has the Owner type, and overwritten by the
     * team's creator in updateTeamInfo.
     */
    private var creator: String? = ""

    /**
     * Every grid cell uses the same holder, matching the single view type below.
     */
    override fun viewHolderAtPosition(position: Int) =
        TeamMemberHolder::class.java

    override fun getViewTypeCount() = 1


    override fun getViewModelClass() =
        AdvancedTeamInfoViewModel::class.java

    override fun initLayout() =
        R.layout.im_activity_advanced_team_info

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        llNotice.setOnClickListener(this)
        clNotice.setOnClickListener(this)
        llMemberCount.setOnClickListener(this)
        clChatRecord.setOnClickListener(this)
        // A null team means it could not be loaded, so the screen closes instead of showing empty
        // fields.
        viewModel.team.observe(this, Observer { team ->
            if (team == null) {
                ToastHelper.showToast(this, getString(R.string.team_not_exist))
                finish()
            } else {
                updateTeamInfo(team)
            }
        })

        viewModel.teamMembers.observe(this, Observer { list: List<TeamMember>? ->
            updateTeamMember(list)
        })

        viewModel.showDialog.observe(this, Observer { show: Boolean ->
            if (show) {
                // The cancel action of the progress dialog asks the view model to stop the pending
                // upload.
                showProgress("正在更新") {
                    viewModel.cancelUpload(R.string.team_update_cancel)
                }
            } else {
                hideProgress()
            }
        })

        viewModel.teamIsNotify.observe(this, Observer<Boolean> {
            // The switch means no-disturb, so it is the inverse of the notify flag: notify false
            // turns the switch on.
            switchNoDisturb.isChecked = !it
        })

        viewModel.teamIsStick.observe(this, Observer<Boolean> {
            switchSticky.isChecked = it
        })

        viewModel.isQuitTeam.observe(this, Observer<Boolean> {
            if (it) {
                // Tells the caller that the user left the team, so it can react once this screen
                // closes.
                setResult(Activity.RESULT_OK, Intent().putExtra("RESULT_EXTRA_REASON", "RESULT_EXTRA_REASON_QUIT"))
                finish()
            }
        })

        // These listeners are attached after the observers, but onCheckedChanged ignores any
        // change that is not a user press, so the observer-driven setChecked calls above never
        // trigger a server update.
        switchNoDisturb.setOnCheckedChangeListener(this)
        switchSticky.setOnCheckedChangeListener(this)
        OverScrollDecoratorHelper.setUpOverScroll(scrollView)
        rlTeamHeader.setOnClickListener(this)
        llClearMsg.setOnClickListener(this)
        btnQuit.setOnClickListener(this)
        llName.setOnClickListener(this)
    }

    /**
     * Forwards only the changes that belong to this team; other teams' members are filtered out by
     * tid.
     */
    private val teamMemberDataChangedObserver = object : TeamMemberDataChangedObserver {
        override fun onRemoveTeamMember(members: List<TeamMember>?) {
            if (members == null) {
                return
            }
            val list = ArrayList<String>()
            for (m in members) {
                if (TextUtils.equals(m.tid, teamId)) {
                    list.add(m.account)
                }
            }
            if (list.size > 0) {
                // Nothing is redrawn unless at least one removed member belongs to this team.
                removeMembers(list)
            }
        }

        override fun onUpdateTeamMember(m: List<TeamMember>?) {
            if (m == null) {
                return
            }
            val list = arrayListOf<TeamMember>()
            for (teamMember in m) {
                if (TextUtils.equals(teamMember.tid, teamId)) {
                    list.add(teamMember)
                }
            }
            if (list.isEmpty()) {
                return
            }

            // Replaces the stored entry for each known account with the updated one, so a role
            // change is picked up. Accounts not yet in members are added by addTeamMembers because
            // clear is false.
            for (teamMember in list) {
                for (member in members) {
                    if (teamMember.account == member.account) {
                        // The loop breaks right after the set, so changing the list while
                        // iterating it is never continued.
                        members.set(members.indexOf(member), teamMember)
                        break
                    }
                }
            }
            addTeamMembers(list, false)
        }
    }

    private fun updateTeamMember(m: List<TeamMember>?) {
        // A null list is not stopped here, but addTeamMembers returns early on it; a full load
        // passes clear = true and replaces the whole member set.
        if (m?.isEmpty() == true) {
            return
        }
        addTeamMembers(m, true)
    }

    /**
     * Removes each account from memberAccounts, members and the grid items, then updates the count
     * label and redraws. Roles are not recomputed here.
     */
    private fun removeMembers(accounts: ArrayList<String>?) {
        if (accounts.isNullOrEmpty()) {
            return
        }
        for (account in accounts) {
            memberAccounts.remove(account)
            for (member in members) {
                if (member.account == account) {
                    // Breaking straight after each remove keeps the for-each loop from touching
                    // the list again after a structural change, which would throw
                    // ConcurrentModificationException.
                    members.remove(member)
                    break
                }
            }

            for (item in teacherDataSource) {
                if (item.account == account) {
                    teacherDataSource.remove(item)
                    break
                }
            }
        }

        tvTeacherNum.text = "共${memberAccounts.size}人"

        teacherAdapter.notifyDataSetChanged()

    }

    /**
     * Rebuilds the grid from memberAccounts. At most TEAM_MEMBERS_SHOW_LIMIT cells are shown, and
     * when the caller is owner or manager of a self-built group two of them are given to the ADD
     * and DELETE cells. Example: 8 members and the caller owns a self-built group gives a limit of
     * 5 − 2 = 3, so 3 NORMAL cells, then ADD and DELETE, and the label shows 8.
     */
    private fun updateTeamMemberDataSource() {
        teacherDataSource.clear()
        var memberCount = 0
        var updateTeacherCount = 0
        for (account in memberAccounts) {
            var teamMemberItemCount = TEAM_MEMBERS_SHOW_LIMIT
            if ((isSelfAdmin || isSelfManager) && isSelfBuildGroup()) {
                teamMemberItemCount -= 2
            }

            if (updateTeacherCount < teamMemberItemCount) {
                teacherDataSource.add(
                    TeamMemberAdapter.TeamMemberItem(
                        TeamMemberAdapter.TeamMemberItemTag.NORMAL,
                        teamId,
                        account,
                        ""
                    )
                )
            }

            // The count includes members left out of the grid, so the label shows the full member
            // total.
            memberCount += 1

            updateTeacherCount += 1
        }

        // With no members the section is hidden and neither the adapter nor the label is updated.
        if (memberCount == 0) {
            llTeacher.visibility = View.GONE
        } else {
            llTeacher.visibility = View.VISIBLE

            //只有群主和管理员才可以添加删除成员
            if ((isSelfAdmin || isSelfManager) && isSelfBuildGroup()) {
                teacherDataSource.add(
                    TeamMemberAdapter.TeamMemberItem(
                        TeamMemberAdapter.TeamMemberItemTag.ADD,
                        "",
                        "",
                        ""
                    )
                )

                teacherDataSource.add(
                    TeamMemberAdapter.TeamMemberItem(
                        TeamMemberAdapter.TeamMemberItemTag.DELETE,
                        "",
                        "",
                        ""
                    )
                )
            }

            teacherAdapter.notifyDataSetChanged()
            tvTeacherNum.text = "共$memberCount" + "人"
        }
    }

    /**
     * A team update can change the owner, the managers or the extServer type, so both the info
     * block and the grid, with its ADD and DELETE cells, are refreshed.
     */
    private val teamDataChangeObserver = object : TeamDataChangedObserver {
        override fun onUpdateTeams(teams: MutableList<Team>?) {
            if (teams == null) {
                return
            }
            for (team in teams) {
                if (team.id == teamId) {
                    updateTeamInfo(team)
                    updateTeamMemberDataSource()
                    break
                }
            }
        }

        override fun onRemoveTeam(team: Team?) {
            if (team?.id == teamId) {
                // Keeps the removed team object before the screen closes.
                this@AdvancedTeamInfoActivity.team = team
                finish()
            }
        }
    }

    private val userInfoObserver = object : UserInfoObserver {
        override fun onUserInfoChanged(accounts: MutableList<String>?) {
            // Redraws the whole grid for any changed account, whether or not that account is
            // shown.
            teacherAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Merges m into members, sorts them with TeamHelper's comparator, then rebuilds
     * memberAccounts, managerList and both role flags in one pass. With clear = false, entries
     * whose account is already in memberAccounts are skipped, so an update does not duplicate
     * members.
     */
    private fun addTeamMembers(m: List<TeamMember>?, clear: Boolean) {
        if (m.isNullOrEmpty()) {
            return
        }

        // The flags are reset before the loop so that a lost role does not stay set;
        // updateTeamInfo at the end can set isSelfAdmin again from the creator.
        isSelfManager = false
        isSelfAdmin = false

        if (clear) {
            members.clear()
            memberAccounts.clear()
        }

        if (members.isEmpty()) {
            members.addAll(m)
        } else {
            for (member in m) {
                if (!memberAccounts.contains(member.account)) {
                    members.add(member)
                }
            }
        }

        Collections.sort(members, TeamHelper.teamMemberComparator)

        // Cleared again after sorting so that the accounts follow the sorted member order.
        memberAccounts.clear()
        managerList.clear()
        for (teamMember in members) {
            if (teamMember == null) {
                continue
            }

            if (teamMember.type == TeamMemberType.Manager) {
                managerList.add(teamMember.account)
            }
            if (teamMember.account == NimUIKit.getAccount()) {
                if (teamMember.type == TeamMemberType.Manager) {
                    isSelfManager = true
                } else if (teamMember.type == TeamMemberType.Owner) {
                    isSelfAdmin = true
                    creator = NimUIKit.getAccount()
                }
            }
            memberAccounts.add(teamMember.account)
        }
        updateTeamMemberDataSource()
        // Called with the stored team so that the role-dependent controls match the flags just
        // computed.
        updateTeamInfo(this@AdvancedTeamInfoActivity.team);
    }


    /**
     * Only changes from a user press get through; changes made by setting isChecked from LiveData
     * are ignored. A change that matches the current view model value is also dropped. Example:
     * turning no-disturb on gives isChecked true, so notify false is requested, unless
     * teamIsNotify is already false.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (buttonView == null || !buttonView.isPressed) {
            return
        }
        when (buttonView.id) {
            R.id.switchNoDisturb -> {
                if (viewModel.teamIsNotify.value == !isChecked) {
                    return
                } else {
                    viewModel.setTeamNotify(!isChecked, teamId)
                }
            }

            R.id.switchSticky -> {
                if (viewModel.teamIsStick.value == isChecked) {
                    return
                } else {
                    viewModel.updateSticky(isChecked, teamId)
                }
            }
        }
    }

    override fun initData() {
        setTitle("群聊设置")
        // The lists and the adapter must exist before observers are registered or loads start,
        // because those callbacks use these lateinit fields and would throw if they were not set
        // yet.
        initAdapter()
        registerObservers(true)
        viewModel.loadTeam(teamId)
        viewModel.requestMembers(teamId)
        viewModel.getTeamIsSticky(teamId)
    }

    private fun initAdapter() {
        memberAccounts = ArrayList()
        members = ArrayList()
        teacherDataSource = ArrayList()
        managerList = ArrayList()
        // The first callback opens the member list with true as its fourth argument, while the
        // count row passes false. The second callback collects the current member accounts and
        // passes them to CreateTeamActivity.addTeamMember under the invite key.
        teacherAdapter = TeamMemberAdapter(
            this, teacherDataSource, this, {
                AdvancedTeamMemberActivity.startActivityForResult(
                    this,
                    teamId,
                    REQUEST_CODE_MEMBER_LIST,
                    true,
                    hideGroup()
                )
            },
            {
                val accounts = ArrayList<String>()
                for (member in members) {
                    accounts.add(member.account)
                }
                CreateTeamActivity.addTeamMember(this, "value_invite_team_member", teamId, accounts)
            }
        );
        teacherAdapter.setEventListener(object : TeamMemberHolder.TeamMemberHolderEventListener {
            override fun onHeadImageViewClick(account: String) {
                AdvancedTeamMemberInfoActivity.startActivityForResult(
                    this@AdvancedTeamInfoActivity,
                    account,
                    teamId
                )
            }
        })
        teacherGrid.adapter = teacherAdapter
    }

    override fun onWidgetClick(v: View?) {
        when (v?.id) {
            R.id.llNotice -> AdvancedTeamAnnounceActivity.start(this, teamId)
            // The last argument tells the notice screen whether the caller is owner or manager.
            R.id.clNotice -> TeamPublishNoticeActivity.start(this, teamId, isSelfAdmin || isSelfManager)
            R.id.llClearMsg -> showClearMsgDialog()
            R.id.btnQuit -> showQuitDialog()
            R.id.llMemberCount -> AdvancedTeamMemberActivity.startActivityForResult(
                this,
                teamId,
                REQUEST_CODE_MEMBER_LIST,
                false,
                hideGroup()
            )
            R.id.llName -> {
                // Renaming and changing the icon are only offered to the owner or a manager; for
                // other users the tap does nothing.
                if (isSelfManager || isSelfAdmin) {
                    showInputDialog("群名称", "请输入群名称") {
                        // An empty name is refused locally and never sent to the server.
                        if (it.isEmpty()) {
                            Toast.makeText(this, "群名称不能为空", Toast.LENGTH_SHORT).show()
                        } else
                            saveTeamName(it)
                    }
                }
            }
            R.id.clChatRecord -> {
                ChatRecordActivity.start(this, teamId, SessionTypeEnum.Team)
            }
            R.id.rlTeamHeader -> {
                if (isSelfManager || isSelfAdmin) {
                    ImagePickerLauncher.pickImage(this, REQUEST_PICK_ICON, R.string.set_head_image)
                }
            }
        }
    }

    /**
     * Sends the new name straight through TeamService. The success callback does nothing here, so
     * the displayed name changes only when updated team data arrives.
     */
    private fun saveTeamName(it: String) {
        NIMClient.getService(TeamService::class.java).updateTeam(
            teamId, TeamFieldEnum.Name,
            it
        )
            .setCallback(object : RequestCallback<Void> {
                override fun onSuccess(param: Void?) {
                }

                override fun onFailed(code: Int) {
                    // This single failure code gets the no-permission message; any other code is
                    // formatted into the update_failed text.
                    if (code == 802) {
                        Toast.makeText(
                            this@AdvancedTeamInfoActivity,
                            R.string.no_permission,
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        Toast.makeText(
                            this@AdvancedTeamInfoActivity,
                            String.format(getString(R.string.update_failed), code),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }

                override fun onException(exception: Throwable?) {
                    Toast.makeText(this@AdvancedTeamInfoActivity, "修改失败", Toast.LENGTH_SHORT).show()
                }
            })
    }

    private fun showClearMsgDialog() {
        showTextDialog("确定要清空聊天记录吗？") {
            NIMClient.getService(MsgService::class.java)
                .clearChattingHistory(teamId, SessionTypeEnum.Team, true)
            // Tells the message list helper that this team's messages were cleared, after the
            // clearChattingHistory call.
            MessageListPanelHelper.getInstance().notifyClearMessages(teamId)
        }
    }

    private fun showQuitDialog() {
        showTextDialog("确定要退出当前群聊吗？") {
            viewModel.quitTeam(teamId)
        }
    }

    /**
     * 更新群信息显示
     */
    private fun updateTeamInfo(t: Team?) {
        if (t == null) {
            return
        }

        team = t
        ivTeamHeader.loadTeamIconByTeam(t)
        // Writing this LiveData moves the no-disturb switch through its observer, and the
        // isPressed check keeps that from sending a request.
        viewModel.teamIsNotify.value = t.messageNotifyType == TeamMessageNotifyTypeEnum.All
        tvName.text = t.name
        // The quit button is shown only for self-built groups; for the TEACHER, PARENT, STUDENT
        // and STAFF types it is hidden.
        btnQuit.visibility = if (isSelfBuildGroup()) View.VISIBLE else View.GONE
        this.creator = t.creator
        // Being the creator also counts as owner, even before the member list has loaded.
        if (creator == NimUIKit.getAccount()) {
            isSelfAdmin = true
        }
        // The owner sees "dissolve group" (解散群聊) and everyone else sees "leave group" (退出群聊).
        btnQuit.text = if (isSelfAdmin) "解散群聊" else "退出群聊"
        if (isSelfAdmin || isSelfManager) {
            tvHeader.visibility = View.VISIBLE
            rightHeader.visibility = View.VISIBLE
            ivNameRightArrow.visibility = View.VISIBLE
        } else {
            tvHeader.visibility = View.GONE
            rightHeader.visibility = View.GONE
            ivNameRightArrow.visibility = View.GONE
        }
        updateAnnounceInfo(t)
    }

    private fun updateAnnounceInfo(team: Team?) {
        if (team == null) {
            Toast.makeText(this, getString(R.string.team_not_exist), Toast.LENGTH_SHORT).show()
            finish()
            return
        } else {
            setAnnounceItem(team.announcement)
        }
    }

    /**
     * An empty announcement clears the text and shows the "no announcement" hint (暂无公告). Otherwise
     * only the first parsed entry is shown, and a blank entry hides the text view. If parsing
     * gives nothing, the previous text stays.
     */
    private fun setAnnounceItem(announcement: String?) {
        if (TextUtils.isEmpty(announcement)) {
            tvNoticeContent.text = ""
            tvNoticeContent.hint = "暂无公告"
            return
        }

        val announcements = AnnouncementHelper.getAnnouncements(teamId, announcement, 1)
        if (announcements.isNullOrEmpty()) {
            return
        }
        tvNoticeContent.text = announcements[0].content
        tvNoticeContent.visibility = if (announcements[0].content.isBlank()) View.GONE else View.VISIBLE
    }

    /**
     * Pass true to register and false to unregister; initData and onDestroy must call it as a pair
     * so the kit does not keep calling into a destroyed activity.
     */
    fun registerObservers(register: Boolean) {
        val service = NimUIKit.getTeamChangedObservable()
        service.registerTeamMemberDataChangedObserver(teamMemberDataChangedObserver, register)
        service.registerTeamDataChangedObserver(teamDataChangeObserver, register)
        val infoObservable = NimUIKit.getUserInfoObservable()
        infoObservable.registerObserver(userInfoObserver, register)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled results are ignored for both request codes.
        if (resultCode != Activity.RESULT_OK) return

        when (requestCode) {
            REQUEST_PICK_ICON -> onPicked(data)
            // Members are reloaded only when the member screen reports a change through
            // EXTRA_DATA; a missing extra or missing data means no reload.
            REQUEST_CODE_MEMBER_LIST -> if (data?.getBooleanExtra("EXTRA_DATA", false) ?:false) {
                viewModel.requestMembers(teamId)
            }
        }
    }

    /**
     * No grid position is enabled through the delegate.
     */
    override fun enabled(position: Int) = false

    override fun onDestroy() {
        super.onDestroy()
        registerObservers(false)
    }

    /**
     * Takes the first picked image and hands its path to the view model, whose showDialog LiveData
     * drives the progress dialog above. Empty selections are ignored.
     */
    private fun onPicked(data: Intent?) {
        if (data == null) return

        val select = data.getSerializableExtra("extra_result_items") as ArrayList<GLImage>
        if (select.isEmpty()) return
        val image = select[0]

        viewModel.updateTeamIcon(teamId, image.path)
    }

    companion object {
        private const val REQUEST_PICK_ICON = 104 // 头像
        const val EXTRA_ID = "EXTRA_ID"

        /**
         * 群成员显示最大数量 用于群成员属性显示
         */
        const val TEAM_MEMBERS_SHOW_LIMIT = 5

        /**
         * 请求码
         */
        const val REQUEST_CODE_MEMBER_LIST = 0x111

        /**
         * Starts the screen for team tid; the id is read back through the lazy teamId.
         */
        fun start(context: Context, tid: String = "") {
            val intent = Intent()
            intent.putExtra(EXTRA_ID, tid)
            intent.setClass(context, AdvancedTeamInfoActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * Reads the group type from the team's extServer JSON. The TEACHER, PARENT, STUDENT and STAFF
     * types count as not self-built, and any other type counts as self-built. It returns false
     * while the team has not loaded.
     */
    fun isSelfBuildGroup(): Boolean {
        team ?: return false
        val extServer = Gson().fromJson(team?.extServer, ExtServer::class.java)
        val strType = extServer?.type ?: ""
        val groupType = GroupType.getType(strType)
        return when (groupType) {
            GroupType.TEACHER,
            GroupType.PARENT,
            GroupType.STUDENT,
            GroupType.STAFF -> false

            else -> true
        }
    }

    /**
     * Uses the same extServer lookup, but only TEACHER, STUDENT and PARENT return false, so a
     * STAFF group returns true here. The result is passed to AdvancedTeamMemberActivity.
     */
    fun hideGroup(): Boolean {
        team ?: return false
        val extServer = Gson().fromJson(team?.extServer, ExtServer::class.java)
        val strType = extServer?.type ?: ""
        val groupType = GroupType.getType(strType)
        return when (groupType) {
            GroupType.TEACHER,
            GroupType.STUDENT,
            GroupType.PARENT -> false
            else -> true
        }
    }
}
