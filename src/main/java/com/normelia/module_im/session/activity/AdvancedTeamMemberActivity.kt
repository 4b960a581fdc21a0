/*
 * Shows the members of a NIM team grouped by role, either for browsing or, in delete mode, for
 * selecting several members to remove. requestData fetches the member list and addTeamMembers
 * sorts it, records the owner and the manager accounts, and works out the viewer's own role.
 * updateTeamMemberDataSource then builds the flat dataSource of label rows and member rows that
 * the adapter draws. In delete mode the checked, enabled rows are removed in one TeamService
 * request; otherwise a tap opens the member info screen, and its result edits managerList or drops
 * a row locally. finish returns whether anything changed under EXTRA_DATA.
 */
package com.normelia.module_im.session.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager

import com.google.gson.Gson
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.team.TeamService
import com.netease.nimlib.sdk.team.constant.TeamMemberType
import com.netease.nimlib.sdk.team.model.TeamMember
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo
import com.netease.nimlib.sdk.uinfo.model.UserInfo
import com.normelia.module.common.activity.showTextDialog
import com.normelia.module.common.adapter.CommAdapter
import com.normelia.module.common.adapter.ViewHolder
import com.normelia.module.common.base.BaseActivity
import com.normelia.module.common.base.BaseViewModel
import com.normelia.module.common.widget.overscroll.OverScrollDecoratorHelper
import com.normelia.module_im.R
import com.normelia.module_im.session.enums.MemberType
import com.normelia.module_im.session.model.TeamMemberModel
import com.normelia.module_im.uikit.api.NimUIKit
import com.normelia.module_im.uikit.api.model.SimpleCallback
import com.normelia.module_im.uikit.api.model.user.UserInfoObserver
import com.normelia.module_im.uikit.business.session.model.UserExt
import com.normelia.module_im.uikit.business.team.activity.AdvancedTeamMemberInfoActivity
import com.normelia.module_im.uikit.business.team.helper.TeamHelper
import com.normelia.module_im.uikit.common.ui.imageview.HeadImageView
import kotlinx.android.synthetic.main.im_activity_advanced_team_member.*

import java.util.Collections

class AdvancedTeamMemberActivity : BaseActivity<BaseViewModel>() {
    /**
     * Created once and kept in this field, so the same instance can be unregistered in onDestroy.
     */
    private var userInfoObserver: UserInfoObserver? = null

    /**
     * Account of the team owner, taken while scanning the members; initMemberIdentity compares
     * against it to label the owner row.
     */
    private var creator: String? = null
    private val members: MutableList<TeamMember> = ArrayList()
    /**
     * Mirrors the accounts in members; when merging without clear, it is used to skip accounts
     * already present.
     */
    private val memberAccounts: MutableList<String> = ArrayList()
    /**
     * Accounts whose TeamMember type is Manager; rebuilt from members in addTeamMembers and edited
     * in place by refreshAdmin.
     */
    private val managerList: MutableList<String> = ArrayList()

    /**
     * The literal keys below equal IS_DELETE and IS_SELF_BUILD; when the extra is absent, teamId
     * falls back to an empty string and the flags fall back to false.
     */
    val teamId: String by lazy { intent?.getStringExtra(EXTRA_ID) ?: "" }
    /**
     * Delete mode shows checkboxes and the delete button, and makes a row click toggle selection
     * instead of opening member info.
     */
    val isDelete: Boolean by lazy { intent?.getBooleanExtra("is_delete", false) ?: false }
    /**
     * When true, addMember puts every member into commList, so no group labels are shown.
     */
    val isSelfBuild: Boolean by lazy { intent?.getBooleanExtra("is_self_build", false) ?: false }

    /**
     * Read by canChecked, so they must be set before addMember runs; addTeamMembers scans all
     * members before it calls updateTeamMemberDataSource.
     */
    private var isSelfAdmin = false
    private var isSelfManager = false


    /**
     * Flat list shared with the adapter, in which label rows (isLabel) are interleaved with member
     * rows.
     */
    internal val dataSource = mutableListOf<TeamMemberModel>()

    val adapter: CommAdapter<TeamMemberModel> by lazy {
        object : CommAdapter<TeamMemberModel>(this, R.layout.im_advanced_team_member_item, dataSource) {
            // 分组标题行的视图类型
            val ITEM_TYPE_LABEL = 0x123
            /**
             * Label rows show only desc; member rows show the avatar, the team display name and
             * the identity text, which is hidden when it is empty.
             */
            override fun convert(holder: ViewHolder?, data: TeamMemberModel?, position: Int) {
                super.convert(holder, data, position)
                if (getItemViewType(position) == ITEM_TYPE_LABEL) {
                    holder?.getView<TextView>(R.id.tvLabel)?.apply {
                        data?.run {
                            text = desc
                        }
                    }
                } else {
                    holder?.run {
                        val ivHeader = getView<HeadImageView>(R.id.ivHeader)
                        val tvName = getView<TextView>(R.id.tvName)
                        val tvDesc = getView<TextView>(R.id.tvDesc)
                        val ivChecked = getView<ImageView>(R.id.ivChecked)
                        data?.run {
                            ivHeader.loadBuddyAvatar(account)
                            tvName.text = TeamHelper.getTeamMemberDisplayName(tid, account)
                            tvDesc.text = desc
                            tvDesc.visibility = if (desc.isNotEmpty()) View.VISIBLE else View.GONE
                            // The checkbox appears only in delete mode and only for enabled rows,
                            // so the viewer's own row, which canChecked disables, never shows one.
                            ivChecked.visibility = if (this@AdvancedTeamMemberActivity.isDelete && enable) View.VISIBLE else View.GONE
                            ivChecked.setImageResource(if (checked) R.drawable.comm_checkbox_checked else R.drawable.comm_checkbox_unchecked)
                        }
                    }

                }
            }

            /**
             * Rows with isLabel get ITEM_TYPE_LABEL, so onCreateViewHolder inflates the label
             * layout for them; all other rows use the default type.
             */
            override fun getItemViewType(position: Int): Int {
                return if (datas[position].isLabel) {
                    ITEM_TYPE_LABEL
                } else {
                    super.getItemViewType(position)
                }
            }

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
                if (viewType == ITEM_TYPE_LABEL) {
                    return ViewHolder.createViewHolder(parent.context, parent, R.layout.im_team_member_label)
                }
                return super.onCreateViewHolder(parent, viewType)
            }

            /**
             * In delete mode a disabled row ignores the click, and an enabled one flips checked
             * and redraws. Outside delete mode the member info screen opens for a result, which
             * onActivityResult handles.
             */
            override fun onItemClick(view: View?, holder: ViewHolder?, position: Int) {
                super.onItemClick(view, holder, position)
                val model = datas[position]
                if (isDelete) {
                    if (!model.enable) {
                        return
                    }
                    model.checked = !model.checked
                    notifyDataSetChanged()
                } else {
                    AdvancedTeamMemberInfoActivity.startActivityForResult(this@AdvancedTeamMemberActivity, model.account, teamId)
                }
            }
        }
    }

    companion object {
        /**
         * isDelete has a default but selfBuildGroup does not, so a caller that skips isDelete must
         * pass selfBuildGroup by name.
         */
        fun startActivityForResult(context: Activity, tid: String, resCode: Int, isDelete: Boolean = false, selfBuildGroup: Boolean) {
            val intent = Intent()
            intent.putExtra(EXTRA_ID, tid)
            intent.putExtra(IS_DELETE, isDelete)
            intent.putExtra(IS_SELF_BUILD, selfBuildGroup)
            intent.setClass(context, AdvancedTeamMemberActivity::class.java)
            context.startActivityForResult(intent, resCode)
        }

        private const val EXTRA_ID = "EXTRA_ID"
        const val IS_DELETE = "is_delete"
        const val IS_SELF_BUILD = "is_self_build"
        /**
         * Result key for a boolean that tells the caller whether the member list was changed.
         */
        const val EXTRA_DATA = "EXTRA_DATA"
    }

    override fun getViewModelClass(): Class<BaseViewModel> {
        return BaseViewModel::class.java
    }

    override fun initLayout(): Int {
        return R.layout.im_activity_advanced_team_member
    }

    /**
     * The activity itself is the click listener, so a delete button click arrives in
     * onWidgetClick.
     */
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        OverScrollDecoratorHelper.setUpOverScroll(recyclerView)
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(this)
        btnDelete.visibility = if (isDelete) View.VISIBLE else View.GONE
        btnDelete.setOnClickListener(this)
    }

    override fun onWidgetClick(v: View?) {
        super.onWidgetClick(v)
        when (v?.id) {
            R.id.btnDelete -> {
                // Collects rows that are both checked and enabled; an empty selection shows a
                // toast and opens no confirmation dialog.
                val deleteList = adapter.datas.filter { it.checked && it.enable }.map { it.account }
                if (deleteList.isEmpty()) {
                    Toast.makeText(this, "请选择要删除的人员", Toast.LENGTH_SHORT).show()
                    return
                }
                showTextDialog(this, "确定要移除选中的群成员吗？") {
                    removeMember(deleteList)
                }
            }
        }
    }

    /**
     * Removes all the given accounts in one TeamService request while a progress indicator shows.
     * On success the screen closes; on failure or exception it stays open and shows a toast, with
     * the error code on failure.
     */
    private fun removeMember(accounts: List<String>) {
        showProgress()
        NIMClient.getService(TeamService::class.java).removeMembers(teamId, accounts).setCallback(object : RequestCallback<Void?> {
            override fun onSuccess(param: Void?) {
                hideProgress()
                // Must be set before finish(), because finish writes this flag into the result
                // intent.
                isMemberChange = true
                finish()
                Toast.makeText(this@AdvancedTeamMemberActivity, getString(R.string.update_success), Toast.LENGTH_SHORT).show()
            }

            override fun onFailed(code: Int) {
                hideProgress()
                Toast.makeText(this@AdvancedTeamMemberActivity, String.format(getString(R.string.update_failed), code), Toast.LENGTH_SHORT).show()
            }

            override fun onException(exception: Throwable?) {
                hideProgress()
                Toast.makeText(this@AdvancedTeamMemberActivity, "修改失败", Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * The observer is registered before the fetch, so later profile changes redraw the rows.
     */
    override fun initData() {
        setTitle("群成员")
        registerUserInfoChangedObserver(true)
        requestData()
    }

    /**
     * Returns on an empty list; a null list is passed on, and addTeamMembers returns on null. It
     * always replaces the current members (clear = true).
     */
    private fun updateTeamMember(members: List<TeamMember>?) {
        if (members != null && members.isEmpty()) {
            return
        }
        addTeamMembers(members, true)
    }

    /**
     * With clear set, it replaces the members; without it, only accounts not yet in memberAccounts
     * are appended. It then sorts with teamMemberComparator, rebuilds memberAccounts and
     * managerList, and works out creator and the viewer's own role.
     */
    private fun addTeamMembers(newMembers: List<TeamMember>?, clear: Boolean) {
        if (newMembers == null || newMembers.isEmpty()) {
            return
        }
        if (clear) {
            this.members.clear()
            memberAccounts.clear()
        }
        // When members is empty the whole batch is added without the duplicate check, so a
        // duplicate account inside newMembers is kept.
        if (members.isEmpty()) {
            members.addAll(newMembers)
        } else {
            for (m in newMembers) {
                if (!memberAccounts.contains(m.account)) {
                    members.add(m)
                }
            }
        }
        Collections.sort(members, TeamHelper.teamMemberComparator)
        // Both lists are rebuilt from the sorted members on every call, so they hold only current
        // accounts.
        memberAccounts.clear()
        managerList.clear()
        for (t in members) {
            initManagerList(t)
            if (t.account == NimUIKit.getAccount()) {
                if (t.type == TeamMemberType.Manager) {
                    isSelfManager = true
                } else if (t.type == TeamMemberType.Owner) {
                    isSelfAdmin = true
                    creator = NimUIKit.getAccount()
                }
            } else {
                if (t.type == TeamMemberType.Owner) {
                    creator = t.account
                }
            }
            memberAccounts.add(t.account)
        }
        updateTeamMemberDataSource()
    }

    private fun initManagerList(tm: TeamMember) {
        if (tm.type == TeamMemberType.Manager) {
            managerList.add(tm.account)
        }
    }

    /**
     * Cleared and refilled on every rebuild, then joined into dataSource by showGroups.
     */
    var teacherList: MutableList<TeamMemberModel> = mutableListOf()
    var parentList: MutableList<TeamMemberModel> = mutableListOf()
    var studentList: MutableList<TeamMemberModel> = mutableListOf()
    var commList: MutableList<TeamMemberModel> = mutableListOf()
    /**
     * Builds the rows from members. A map by account lets each user info find its TeamMember for
     * canChecked. addMember sorts cached user infos into the group lists, and showGroups writes
     * them out. managerList is not recomputed here, so edits made by refreshAdmin survive the
     * rebuild.
     */
    private fun updateTeamMemberDataSource() {
        if (members.size <= 0) {
            return
        }
        dataSource.clear()
        teacherList.clear()
        parentList.clear()
        studentList.clear()
        commList.clear()
        val accounts = members.map { it.account }
        // If an account appears twice, the later TeamMember replaces the earlier one in this map.
        val membersByAccount: MutableMap<String, TeamMember> = LinkedHashMap<String, TeamMember>()
        for (member in members) {
            membersByAccount[member.account] = member
        }
        // The cached user infos are cast to NimUserInfo, because addMember needs
        // NimUserInfo.extension.
        val userInfos = NimUIKit.getUserInfoProvider().getUserInfo(accounts) as MutableList<NimUserInfo>
        // A label row is added only for a non-empty group. For example, with 2 teachers, no
        // parents and 3 students the order is label, T, T, label, S, S, S, followed by the
        // commList rows with no label.
        fun showGroups() {
            if (teacherList.isNotEmpty()) {
                dataSource.add(TeamMemberModel(teamId, "", MemberType.TEACHER.type, isLabel = true))
            }
            dataSource.addAll(teacherList)
            if (parentList.isNotEmpty()) {
                dataSource.add(TeamMemberModel(teamId, "", MemberType.PARENT.type, isLabel = true))
            }
            dataSource.addAll(parentList)
            if (studentList.isNotEmpty()) {
                dataSource.add(TeamMemberModel(teamId, "", MemberType.STUDENT.type, isLabel = true))
            }
            dataSource.addAll(studentList)
            dataSource.addAll(commList)
            adapter.notifyDataSetChanged()
        }
        // Fewer cached entries than accounts means some users are not cached yet, so the whole
        // list is fetched asynchronously instead, and the groups are shown again when it arrives.
        if (userInfos.size < accounts.size) {
            // 若有用户信息还没缓存，异步拉取到用户信息后再加入成员列表。
            NimUIKit.getUserInfoProvider().getUserInfoAsync(accounts, object : SimpleCallback<List<UserInfo>> {
                override fun onResult(success: Boolean, result: List<UserInfo>?, code: Int) {
                    if (success && result != null) {
                        for (user in result) {
                            // Each result is cast to NimUserInfo and matched to its TeamMember; an
                            // account with no match gets a null member, so canChecked makes the
                            // row disabled.
                            addMember(user as NimUserInfo, membersByAccount[user.account])
                        }
                        // The call after the request ran while the groups were still empty.
                        showGroups()
                    }
                }
            })
        } else {
            for (user in userInfos)
                addMember(user, membersByAccount[user.account])
        }

        showGroups()
    }

    /**
     * Each row gets its identity text from initMemberIdentity and its enable flag from canChecked.
     * The group is chosen by parsing the extension JSON into UserExt and mapping its type through
     * MemberType.getType.
     */
    private fun addMember(userInfo: NimUserInfo, member: TeamMember?) {
        if (isSelfBuild) {
            commList.add(TeamMemberModel(teamId, userInfo.account, initMemberIdentity(userInfo.account), enable = canChecked(member)))
        } else {
            val extension: String? = userInfo.extension
            // Users with no extension, an empty or non-JSON one, or whose UserExt type maps to
            // MemberType.NULL, end up in the unlabeled commList.
            if (extension != null) {
                // runCatching turns a Gson parse exception into null, and both that null and a
                // null parse result fall back to a default UserExt().
                val ext: UserExt = runCatching { Gson().fromJson(extension, UserExt::class.java) }.getOrNull() ?: UserExt()
                when (MemberType.getType(ext.type)) {
                    MemberType.TEACHER -> {
                        teacherList.add(TeamMemberModel(teamId, userInfo.account, initMemberIdentity(userInfo.account), enable = canChecked(member)))
                    }

                    MemberType.PARENT -> {
                        parentList.add(TeamMemberModel(teamId, userInfo.account, initMemberIdentity(userInfo.account), enable = canChecked(member)))
                    }

                    MemberType.STUDENT -> {
                        studentList.add(TeamMemberModel(teamId, userInfo.account, initMemberIdentity(userInfo.account), enable = canChecked(member)))
                    }

                    MemberType.NULL -> {
                        commList.add(TeamMemberModel(teamId, userInfo.account, initMemberIdentity(userInfo.account), enable = canChecked(member)))
                    }
                }
            } else {
                commList.add(TeamMemberModel(teamId, userInfo.account, initMemberIdentity(userInfo.account), enable = canChecked(member)))
            }
        }
    }

    /**
     * Returns false for a null member and for the viewer's own row. An owner viewer can select any
     * other member, and a manager viewer only Normal members. For example, a manager viewing
     * another Manager gets false, and viewing a Normal member gets true.
     */
    private fun canChecked(viewMember: TeamMember?): Boolean {
        if (viewMember == null) {
            return false
        }
        return viewMember.account != NimUIKit.getAccount() && (isSelfAdmin || (isSelfManager && viewMember.type != TeamMemberType.Owner && viewMember.type == TeamMemberType.Normal))
    }

    /**
     * The owner check comes first, so the owner's row shows "群主" even if the account is also in
     * managerList.
     */
    private fun initMemberIdentity(account: String): String {
        if (creator == account) {
            return "群主"
        } else if (managerList.contains(account)) {
            return "管理员"
        }
        return ""
    }

    /**
     * Unregistering before super.onDestroy stops later profile changes from redrawing a destroyed
     * screen.
     */
    override fun onDestroy() {
        registerUserInfoChangedObserver(false)
        super.onDestroy()
    }

    /**
     * The same observer instance is reused for both calls; unregistering when none was created
     * returns without calling the observable.
     */
    private fun registerUserInfoChangedObserver(register: Boolean) {
        if (register) {
            if (userInfoObserver == null) {
                userInfoObserver = object : UserInfoObserver {
                    override fun onUserInfoChanged(list: MutableList<String>?) {
                        // Only redraws the rows, so names and avatars are read again in convert,
                        // but group membership is not rebuilt.
                        adapter.notifyDataSetChanged()
                    }
                }
            }
            NimUIKit.getUserInfoObservable().registerObserver(userInfoObserver!!, true)
        } else {
            NimUIKit.getUserInfoObservable().registerObserver(userInfoObserver ?: return, false)
        }
    }

    /**
     * A failed, null or empty result leaves the list as it is, with no message to the user.
     */
    private fun requestData() {
        NimUIKit.getTeamProvider().fetchTeamMemberList(teamId, object : SimpleCallback<List<TeamMember>?> {
            override fun onResult(success: Boolean, teamMembers: List<TeamMember>?, code: Int) {
                if (!success || teamMembers == null || teamMembers.isEmpty()) {
                    return
                }
                updateTeamMember(teamMembers)
            }
        })
    }

    /**
     * Set by the bulk removal, by a removal reported from the info screen, and by a manager change
     * in refreshAdmin.
     */
    private var isMemberChange = false

    /**
     * Every path that calls finish returns RESULT_OK with this flag, including a plain back press.
     */
    override fun finish() {
        setResult(RESULT_OK, Intent().putExtra(EXTRA_DATA, isMemberChange))
        super.finish()
    }

    /**
     * Handles only RESULT_OK from the member info screen: it reads the manager flag, the removal
     * flag and the account, which comes under the EXTRA_ID key, and refreshes the manager state
     * before removing the row.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            if (requestCode == AdvancedTeamMemberInfoActivity.REQ_CODE_REMOVE_MEMBER) {
                val isAdmin = data?.getBooleanExtra("EXTRA_ISADMIN", false) ?: false
                val isRemove = data?.getBooleanExtra("EXTRA_ISREMOVE", false) ?: false
                val account = data?.getStringExtra(EXTRA_ID) ?: ""
                refreshAdmin(isAdmin, account)
                if (isRemove) {
                    removeMember(account)
                }
            }
        }
    }

    /**
     * Updates only the local lists, with no server call; an empty account is ignored. It stops at
     * the first matching row, so the break comes right after the list is changed. The adapter is
     * notified even when no row matched.
     */
    private fun removeMember(account: String) {
        if (TextUtils.isEmpty(account)) {
            return
        }
        for (teamMember in dataSource) {
            if (teamMember.account == account) {
                dataSource.remove(teamMember)
                // Also from members, so a later rebuild (refreshAdmin) does not bring the row back.
                members.removeAll { it.account == account }
                isMemberChange = true
                break
            }
        }
        adapter.notifyDataSetChanged()
    }

    /**
     * Changes managerList only when the manager state actually differs, then rebuilds the rows so
     * the "管理员" text updates. For example, isAdmin true for an account already in the list returns
     * without a rebuild.
     */
    private fun refreshAdmin(isAdmin: Boolean, account: String) {
        if (isAdmin) {
            if (managerList.contains(account)) {
                return
            }
            managerList.add(account)
            isMemberChange = true
            updateTeamMemberDataSource()
        } else {
            if (managerList.contains(account)) {
                managerList.remove(account)
                isMemberChange = true
                updateTeamMemberDataSource()
            }
        }
    }
}
