/*
 * Lets the user pick contacts from three tabbed lists, then either hands the picked accounts back
 * to the caller or adds them to an existing team. Each tab is a CreateTeamFragment, and the
 * activity's CreateTeamViewModel holds the shared selectedUser list that drives the count label
 * and the confirm step. The KEY_ACTION extra chooses the branch in doCreateTeam. In the invite
 * branch, a team with few members also gets a new composite icon built from member avatars before
 * the screen closes.
 */
package com.normelia.module_im.main.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer

import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.team.TeamService
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo
import com.normelia.module.common.adapter.CommPagerAdapter
import com.normelia.module.common.base.BaseActivity
import com.normelia.module_im.R
import com.normelia.module_im.main.fragment.CreateTeamFragment
import com.normelia.module_im.main.viewModel.CreateTeamViewModel
import com.normelia.module_im.uikit.api.NimUIKit
import com.normelia.module_im.uikit.api.model.SimpleCallback
import com.normelia.module_im.uikit.business.contact.core.item.UserItemTypes
import com.normelia.module_im.uikit.business.team.helper.TeamHelper
import com.normelia.module_im.uikit.common.ui.widget.headerimage.HeaderImageView
import com.normelia.module_im.uikit.common.ui.widget.headerimage.HeaderInfo
import kotlinx.android.synthetic.main.im_activity_creat_team.*

class CreateTeamActivity : BaseActivity<CreateTeamViewModel>() {

    override fun getViewModelClass(): Class<CreateTeamViewModel> {
        return CreateTeamViewModel::class.java
    }

    companion object {
        const val KEY_ACTION = "KEY_ACTION"
        const val TEAM_ID = "TEAM_ID"  //群聊ID
        const val TEAM_IDS = "TEAM_IDS" //群聊人员

        /**
         * Entry for the create flow. The picked accounts come back to the caller's
         * onActivityResult under this requestCode, in the "create_team_result_data" extra.
         */
        fun startActivityForResult(context: Activity, action: String, requestCode: Int) {
            val intent = Intent(context, CreateTeamActivity::class.java)
            intent.putExtra(KEY_ACTION, action)
            context.startActivityForResult(intent, requestCode)
        }

        /**
         * Entry for the invite flow. It is started without a result, so the caller gets nothing
         * back, and teamIds carries the team's current members.
         */
        fun addTeamMember(context: Context, action: String, teamId: String, teamIds: ArrayList<String>) {
            val intent = Intent(context, CreateTeamActivity::class.java)
            intent.putExtra(KEY_ACTION, action)
            intent.putExtra(TEAM_ID, teamId)
            intent.putExtra(TEAM_IDS, teamIds)
            context.startActivity(intent)
        }
    }

    // Tab titles line up by index with fragments, so both lists must keep the same length and
    // order for the adapter.
    private val titles by lazy {
        mutableListOf<String>("家长", "教职工", "好友")
    }

    // One picker page per contact group.
    val fragments by lazy {
        mutableListOf<Fragment>(
                CreateTeamFragment.newInstance(UserItemTypes.PARENT),
                CreateTeamFragment.newInstance(UserItemTypes.TEACHER),
                CreateTeamFragment.newInstance(UserItemTypes.FRIENDS)
        )
    }

    private val adapter by lazy {
        CommPagerAdapter(supportFragmentManager, fragments, titles)
    }

    override fun initLayout(): Int {
        return R.layout.im_activity_creat_team
    }

    val teamId by lazy {
        intent?.getStringExtra(TEAM_ID) ?: ""
    }

    private val action by lazy {
        intent?.getStringExtra(KEY_ACTION)
    }

    private val teamMemberIds by lazy {
        intent?.getStringArrayListExtra(TEAM_IDS) ?: arrayListOf()
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        viewPager.adapter = adapter
        // The limit equals the page count, so all three pages stay in memory and none is rebuilt
        // when the user swipes.
        viewPager.offscreenPageLimit = fragments.size
        tabLayout.setupWithViewPager(viewPager)
        observe()
        btnConfirm.setOnClickListener(this)
    }

    private fun observe() {
        viewModel.selectedUser.observe(this, Observer {
            tvSelectedCount.text = "已选择：${it.size}人"
        })
    }

    override fun initData() {
        // An empty member list means a new team is being created, and a non-empty one means
        // members are being invited into an existing team.
        title = if (teamMemberIds.isEmpty()) "选择联系人" else "邀请群成员"
        viewModel.disableChange(teamMemberIds, true)
    }

    override fun onWidgetClick(v: View?) {
        super.onWidgetClick(v)
        when (v?.id) {
            R.id.btnConfirm -> {
                doCreateTeam()
            }
        }
    }

    private fun doCreateTeam() {
        // If the action extra is missing, confirm does nothing and the screen stays open.
        if (TextUtils.isEmpty(action)) {
            return
        }
        // A null selection is read as an empty list, so the size checks below never see null.
        val list = (viewModel.selectedUser.value ?: arrayListOf<String>()) as ArrayList<String>
        if (action == "value_create_team") {  //创建群
            // Creating a team needs at least one pick. Otherwise a toast appears, and the screen
            // neither sets a result nor closes.
            if (list.size <= 0) {
                Toast.makeText(this, "请选择人员", Toast.LENGTH_SHORT).show()
                return
            }
            val intent = Intent()
            intent.putStringArrayListExtra("create_team_result_data", list)
            setResult(Activity.RESULT_OK, intent)
        } else if (action == "value_invite_team_member") { //邀请群成员
            // If nothing is picked when inviting, no request is sent and the screen goes straight
            // to finish.
            if (list.isNotEmpty()) {
                inviteMembers(list)
                // Only teams with fewer than four existing members get a rebuilt icon. For
                // example, 2 members plus 3 picks gives 5 accounts for the image. With four or
                // more members, the icon is left as it is and the screen closes at once.
                if (teamMemberIds.size < 4) {
                    val teamAccounts = arrayListOf<String>()
                    teamAccounts.addAll(teamMemberIds)
                    teamAccounts.addAll(list)
                    updateTeamImage(teamAccounts)
                    // Returning here leaves closing the screen to the callbacks in
                    // updateTeamImage.
                    return
                }
            }
        }
        // The screen closes right after the invite is sent (when a team picture is rebuilt, once
        // the new icon is set), so the invite callbacks below may run after it has finished.
        finish()
    }

    // Loads names and avatars for the accounts asynchronously and turns each one into a HeaderInfo
    // with a fixed colour. HeaderImageView then renders them into one picture and reports its
    // path. A failed lookup shows a toast and closes the screen without changing the icon.
    private fun updateTeamImage(memberAccounts: List<String>) {
        val list = arrayListOf<HeaderInfo>()
        NimUIKit.getUserInfoProvider().getUserInfoAsync(memberAccounts, object : SimpleCallback<List<NimUserInfo>> {
            override fun onResult(success: Boolean, result: List<NimUserInfo>, code: Int) {
                if (success) {
                    result.forEach {
                        val info = HeaderInfo(it.name, it.avatar, "#1E88E5")
                        list.add(info)
                    }
                    HeaderImageView(this@CreateTeamActivity).getPhotoPath(list, object : HeaderImageView.InvalidateListener {
                        override fun getPhotoPath(photoPath: String) {
                            // Closing waits until showDialog reports false, which ties finish to
                            // the view model's dialog state for the icon update.
                            viewModel.showDialog.observe(this@CreateTeamActivity, Observer { if (it == false) finish() })
                            viewModel.updateTeamIcon(teamId, photoPath)
                        }
                    })
                } else {
                    Toast.makeText(this@CreateTeamActivity, "更新群头像失败", Toast.LENGTH_SHORT).show()
                    finish()
                }
            }
        })
    }

    /**
     * 邀请群成员
     */
    private fun inviteMembers(accounts: ArrayList<String>) {
        // addMembers reports per-account rejections through onSuccess. A non-empty failedAccounts
        // list goes to TeamHelper, and otherwise a success toast is shown.
        val service = NIMClient.getService(TeamService::class.java)
        service.addMembers(teamId, accounts).setCallback(object : RequestCallback<List<String>> {
            override fun onSuccess(failedAccounts: List<String>?) {
                if (failedAccounts != null && !failedAccounts.isEmpty()) {
                    TeamHelper.onMemberTeamNumOverrun(failedAccounts, this@CreateTeamActivity)
                } else {
                    Toast.makeText(this@CreateTeamActivity, "添加群成员成功", Toast.LENGTH_SHORT).show()
                }
            }

            override fun onFailed(code: Int) {
                // Code 810 gets its own message, and any other code is shown as a raw number.
                if (code == 810) {
                    Toast.makeText(this@CreateTeamActivity, "群成员邀请已发出", Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(this@CreateTeamActivity, "invite members failed, code=$code", Toast.LENGTH_SHORT).show()
                }
            }

            override fun onException(exception: Throwable?) {
                Toast.makeText(this@CreateTeamActivity, exception?.message ?: "", Toast.LENGTH_SHORT).show()
            }
        })
    }
}
