/*
 * Shows a team's latest announcement and lets a manager edit and publish a replacement. The
 * launching intent carries the team id and manager flag, which initView and initData use to set
 * the tip, the editable text field and the publish button before loading the team. Loading and
 * publishing both try the UIKit team cache first and fall back to fetchTeamById. One path ends in
 * setAnnounceItem to display the announcement; the other ends in updateAnnounce, which builds
 * announcement JSON from the team's current announcement plus the edited text and sends it through
 * TeamService.updateTeam.
 */
package com.normelia.module_im.session.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Toast

import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.team.TeamService
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum
import com.netease.nimlib.sdk.team.model.Team
import com.normelia.module.common.base.BaseActivity
import com.normelia.module.common.base.BaseViewModel
import com.normelia.module.common.widget.overscroll.OverScrollDecoratorHelper
import com.normelia.module_im.R
import com.normelia.module_im.uikit.api.NimUIKit
import com.normelia.module_im.uikit.api.model.SimpleCallback
import com.normelia.module_im.uikit.business.team.helper.AnnouncementHelper
import com.normelia.module_im.uikit.business.team.helper.TeamHelper
import com.normelia.module_im.uikit.common.util.sys.NetworkUtil
import com.normelia.module_im.uikit.common.util.sys.TimeUtil
import kotlinx.android.synthetic.main.im_activity_team_publish_notice.*

/**
 * 发布群公告
 * **/

class TeamPublishNoticeActivity : BaseActivity<BaseViewModel>() {

    companion object {
        const val IS_MANAGER = "arg_is_manager"
        const val TEAM_ID = "arg_team_id"

        /**
         * The extras written here are read back by the lazy isManager and teamId properties, so
         * both sides must use the same key constants.
         */
        fun start(context: Context, teamId: String, isManager: Boolean) {
            val intent = Intent(context, TeamPublishNoticeActivity::class.java)
            intent.putExtra(IS_MANAGER, isManager)
            intent.putExtra(TEAM_ID, teamId)
            context.startActivity(intent)
        }
    }

    // Lazy so the intent is read on first use rather than at construction; a missing extra yields
    // false, which leaves the screen read-only.
    val isManager by lazy { intent?.getBooleanExtra(IS_MANAGER, false) ?: false }
    // A missing id becomes an empty string, and that value is passed unchanged to the cache
    // lookup, fetch and update calls.
    val teamId by lazy { intent?.getStringExtra(TEAM_ID) ?: "" }

    override fun getViewModelClass(): Class<BaseViewModel> = BaseViewModel::class.java

    override fun initLayout(): Int = R.layout.im_activity_team_publish_notice

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        tvPublish.setOnClickListener(this)
        // 给下拉添加回弹效果（类似ios）
        OverScrollDecoratorHelper.setUpOverScroll(scrollView)
        // The tip is shown only to non-managers, the inverse of the publish button's visibility
        // set in initData.
        tvTip.visibility = if (isManager) View.GONE else View.VISIBLE
    }

    override fun initData() {
        setTitle("群公告")
        // Non-managers can read the content but cannot edit it.
        etContent.isEnabled = isManager
        tvPublish.visibility = if (isManager) View.VISIBLE else View.GONE
        requestTeamData()
    }

    // A cached team is shown at once; otherwise the fetch runs asynchronously, and a failed fetch
    // leaves the screen unchanged with no message.
    private fun requestTeamData() {
        // 查询群是否在缓存
        val team = NimUIKit.getTeamProvider().getTeamById(teamId)
        if (team != null) {
            updateAnnounceInfo(team)
        } else {
            NimUIKit.getTeamProvider().fetchTeamById(teamId, object: SimpleCallback<Team> {
                override fun onResult(success: Boolean, result: Team?, code: Int) {
                    if (success && result != null) {
                        updateAnnounceInfo(result)
                    }
                }

            })
        }
    }

    private fun updateAnnounceInfo(team: Team?) {
        when {
            team == null -> {
                Toast.makeText(this, getString(R.string.team_not_exist), Toast.LENGTH_SHORT).show()
                finish()
            }
            else -> setAnnounceItem(team.announcement)
        }
    }

    private fun setAnnounceItem(announcement: String?) {
        when {
            // Covers both null and empty announcements: the author row is hidden, and only
            // non-managers get placeholder text, so managers start with an empty field to type
            // into.
            TextUtils.isEmpty(announcement) -> {
                // 没有群公告时隐藏user布局
                clUser.visibility = View.GONE
                if (!isManager) etContent.setText(R.string.without_content)
            }
            else -> {
                // 解析群公告json
                val announcements = AnnouncementHelper.getAnnouncements(teamId, announcement, 1)
                // Only the first parsed entry is displayed; an empty or null result hides the
                // author row and leaves the text field untouched.
                if (announcements != null && announcements.isNotEmpty()) {
                    clUser.visibility = View.VISIBLE
                    ivHeader.loadBuddyAvatar(announcements[0].creator)
                    tvName.text = TeamHelper.getDisplayNameWithoutMe(teamId, announcements[0].creator)
                    // The stored time is multiplied by 1000 before formatting, so a value of
                    // 1,600,000,000 is passed on as 1,600,000,000,000.
                    tvTime.text = TimeUtil.getTimeShowString(announcements[0].time * 1000, false)
                    etContent.setText(announcements[0].content)
                } else {
                    // 没有群公告时隐藏user布局
                    clUser.visibility = View.GONE
                }
            }
        }
    }

    override fun onWidgetClick(v: View?) {
        super.onWidgetClick(v)
        // Only the publish button is handled here; initView registers this activity as its click
        // listener.
        if (v?.id == R.id.tvPublish) {
            // 隐藏虚拟键盘
            hideSoftInput(tvPublish.windowToken)
            requestAnnounceData()
        }
    }

    private fun requestAnnounceData() {
        // The network check comes before any lookup, so a tap while offline reaches neither the
        // cache nor the server.
        if (!NetworkUtil.isNetAvailable(this)) {
            Toast.makeText(this, R.string.network_is_not_available, Toast.LENGTH_SHORT).show()
            return
        }
        val team = NimUIKit.getTeamProvider().getTeamById(teamId)
        if (team != null) {
            updateTeamData(team)
        } else {
            // Unlike the fetch in requestTeamData, a failed fetch here reports an error toast.
            NimUIKit.getTeamProvider().fetchTeamById(teamId, object: SimpleCallback<Team> {
                override fun onResult(success: Boolean, result: Team?, code: Int) {
                    if (success && result != null) {
                        updateTeamData(result)
                    } else {
                        Toast.makeText(this@TeamPublishNoticeActivity, "更新失败", Toast.LENGTH_SHORT).show()
                    }
                }
            })
        }
    }

    private fun updateTeamData(team: Team?) {
        when {
            team == null -> {
                Toast.makeText(this, getString(R.string.team_not_exist), Toast.LENGTH_SHORT).show()
                finish()
            }
            else -> updateAnnounce(team.announcement)
        }
    }

    private fun updateAnnounce(announce: String?) {
        // The JSON is built from the announcement of the team looked up just now, not the one
        // loaded at startup, together with the editor's current text.
        val json = AnnouncementHelper.makeAnnounceJson(announce, "", etContent.text.toString())
        // Progress is shown before the asynchronous call, and each of the three callbacks hides it
        // again.
        showProgress()
        NIMClient.getService(TeamService::class.java).updateTeam(teamId, TeamFieldEnum.Announcement, json)
            .setCallback(object : RequestCallback<Void> {
                override fun onSuccess(param: Void?) {
                    hideProgress()
                    // Lets a caller that started this screen for a result detect success; start()
                    // uses startActivity, so no result is delivered on that path.
                    setResult(Activity.RESULT_OK)
                    finish()
                    Toast.makeText(this@TeamPublishNoticeActivity, R.string.update_success, Toast.LENGTH_SHORT).show()
                }

                override fun onException(exception: Throwable?) {
                    hideProgress()
                    Toast.makeText(this@TeamPublishNoticeActivity, "修改失败", Toast.LENGTH_SHORT).show()
                }

                override fun onFailed(code: Int) {
                    hideProgress()
                    // The update_failed format string receives the numeric failure code.
                    Toast.makeText(this@TeamPublishNoticeActivity,
                        String.format(getString(R.string.update_failed), code),
                        Toast.LENGTH_SHORT).show()
                }

            })
    }

}
