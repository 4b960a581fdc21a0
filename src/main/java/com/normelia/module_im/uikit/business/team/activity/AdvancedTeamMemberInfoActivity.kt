/*
 * Shows one team member's avatar, name and role, and lets the signed-in user change his manager
 * status or remove him through TeamService. initView reads both the member's and the viewer's team
 * roles, and these decide which buttons appear. From then on isAdmin tracks the member's manager
 * state across toggles. Every change sets an OK result built by result, so the caller learns the
 * account, the final manager state and whether he was removed; only removal closes the screen.
 */
package com.normelia.module_im.uikit.business.team.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.team.TeamService
import com.netease.nimlib.sdk.team.constant.TeamMemberType
import com.normelia.module.common.activity.showTextDialog
import com.normelia.module.common.base.BaseActivity
import com.normelia.module.common.base.BaseViewModel
import com.normelia.module_im.R
import com.normelia.module_im.uikit.api.NimUIKit
import com.normelia.module_im.uikit.business.team.helper.TeamHelper
import kotlinx.android.synthetic.main.im_activity_advanced_team_member_info.*

/**
 * One member of a team: the owner may make him a manager or not; the owner and managers may remove
 * him. The caller gets back (request 11) the account, whether he is a manager and whether he was removed.
 */
class AdvancedTeamMemberInfoActivity : BaseActivity<BaseViewModel>() {

    override fun getViewModelClass(): Class<BaseViewModel> = BaseViewModel::class.java
    override fun initLayout(): Int = R.layout.im_activity_advanced_team_member_info

    // Missing extras become empty strings.
    private val account by lazy { intent.getStringExtra(EXTRA_ID).orEmpty() }
    private val teamId by lazy { intent.getStringExtra(EXTRA_TID).orEmpty() }
    // A getter, so the service is fetched on each use.
    private val service get() = NIMClient.getService(TeamService::class.java)
    // The member's manager status as this screen last saw it. showRole and result both read it, so
    // it must be set before either runs.
    private var isAdmin = false

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        setTitle(R.string.team_member_info)
        val member = service.queryTeamMemberBlock(teamId, account)
        // Null when no account is signed in or the viewer has no member record in the team; then
        // neither button is shown.
        val myType = NimUIKit.getAccount()?.let { service.queryTeamMemberBlock(teamId, it) }?.type
        isAdmin = member?.type == TeamMemberType.Manager
        ivHeader.loadBuddyAvatar(account)
        tvName.text = TeamHelper.getDisplayNameWithoutMe(teamId, account)
        showRole(member?.type)
        val isMe = account == NimUIKit.getAccount()
        // Only the owner can change managers, and nobody can act on himself.
        btnAdmin.visibility = if (myType == TeamMemberType.Owner && !isMe) View.VISIBLE else View.GONE
        // The owner can remove anyone else, while a manager can remove only plain members. A
        // member not found hides the button.
        btnRemove.visibility = if (member != null && !isMe && (myType == TeamMemberType.Owner
                        || (myType == TeamMemberType.Manager && member.type == TeamMemberType.Normal))) View.VISIBLE else View.GONE
        btnAdmin.setOnClickListener { changeAdmin() }
        btnRemove.setOnClickListener { showTextDialog(getString(R.string.team_remove_member_confirm)) { remove() } }
    }

    override fun initData() {}

    private fun showRole(type: TeamMemberType?) {
        tvRole.text = when (type) {
            TeamMemberType.Owner -> "群主"
            TeamMemberType.Manager -> "管理员"
            else -> ""
        }
        // The button offers the opposite of the current state, read from isAdmin rather than from
        // type.
        btnAdmin.setText(if (isAdmin) R.string.team_cancel_manager else R.string.team_set_manager)
    }

    private fun changeAdmin() {
        // One button does both, chosen by isAdmin: a manager is demoted, and anyone else is
        // promoted.
        val future = if (isAdmin) service.removeManagers(teamId, listOf(account)) else service.addManagers(teamId, listOf(account))
        future.setCallback(object : RequestCallback<List<com.netease.nimlib.sdk.team.model.TeamMember>> {
            override fun onSuccess(param: List<com.netease.nimlib.sdk.team.model.TeamMember>?) {
                // isAdmin flips before showRole and result, so the label and the returned extra
                // show the new state. The screen stays open.
                isAdmin = !isAdmin
                showRole(if (isAdmin) TeamMemberType.Manager else TeamMemberType.Normal)
                setResult(Activity.RESULT_OK, result(false))
            }

            // An exception reports code 0.
            override fun onFailed(code: Int) = failed(code)
            override fun onException(exception: Throwable?) = failed(0)
        })
    }

    private fun remove() {
        service.removeMembers(teamId, listOf(account)).setCallback(object : RequestCallback<Void> {
            override fun onSuccess(param: Void?) {
                // The result is set before finish so that the caller receives it.
                setResult(Activity.RESULT_OK, result(true))
                finish()
            }

            override fun onFailed(code: Int) = failed(code)
            override fun onException(exception: Throwable?) = failed(0)
        })
    }

    // Built at the moment of the call, so it carries the current isAdmin.
    private fun result(removed: Boolean) = Intent()
            .putExtra(EXTRA_ID, account).putExtra(EXTRA_ISADMIN, isAdmin).putExtra(EXTRA_ISREMOVE, removed)

    private fun failed(code: Int) {
        Toast.makeText(this, getString(R.string.team_operation_failed, code), Toast.LENGTH_SHORT).show()
    }

    companion object {
        const val EXTRA_ID = "EXTRA_ID"
        const val EXTRA_ISADMIN = "EXTRA_ISADMIN"
        const val EXTRA_ISREMOVE = "EXTRA_ISREMOVE"
        private const val EXTRA_TID = "EXTRA_TID"
        /**
         * The request code the caller matches in onActivityResult.
         */
        const val REQ_CODE_REMOVE_MEMBER = 11

        @JvmStatic
        fun startActivityForResult(activity: Activity?, account: String, tid: String) {
            // A null activity starts nothing.
            activity ?: return
            val intent = Intent(activity, AdvancedTeamMemberInfoActivity::class.java)
                    .putExtra(EXTRA_ID, account).putExtra(EXTRA_TID, tid)
            activity.startActivityForResult(intent, REQ_CODE_REMOVE_MEMBER)
        }
    }
}
