/*
 * Lists a team's announcements, parsed from the team's announcement JSON by AnnouncementHelper,
 * with one inflated row each in array order. initData takes the team from the local provider and
 * asks the server only when it is not there. Either way show fills the list, and in the fetch case
 * it may run after the screen is already up.
 */
package com.normelia.module_im.uikit.business.team.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.netease.nimlib.sdk.team.model.Team
import com.normelia.module.common.base.BaseActivity
import com.normelia.module.common.base.BaseViewModel
import com.normelia.module_im.R
import com.normelia.module_im.uikit.api.NimUIKit
import com.normelia.module_im.uikit.api.model.SimpleCallback
import com.normelia.module_im.uikit.business.team.helper.AnnouncementHelper
import com.normelia.module_im.uikit.business.team.helper.TeamHelper
import com.normelia.module_im.uikit.common.util.sys.TimeUtil
import kotlinx.android.synthetic.main.im_activity_advanced_team_announce.*

/**
 * All announcements of a team, the newest first: who published each, when, and its text.
 */
class AdvancedTeamAnnounceActivity : BaseActivity<BaseViewModel>() {

    // An intent without the team id gives an empty string, not null.
    private val teamId by lazy { intent.getStringExtra(EXTRA_TID).orEmpty() }

    override fun getViewModelClass(): Class<BaseViewModel> = BaseViewModel::class.java

    override fun initLayout(): Int = R.layout.im_activity_advanced_team_announce

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        setTitle("全部公告")
    }

    override fun initData() {
        val team = NimUIKit.getTeamProvider().getTeamById(teamId)
        if (team != null) {
            show(team)
        } else {
            // On failure, or when no team comes back, the list stays as the layout left it.
            NimUIKit.getTeamProvider().fetchTeamById(teamId, object : SimpleCallback<Team> {
                override fun onResult(success: Boolean, result: Team?, code: Int) {
                    if (success && result != null) show(result)
                }
            })
        }
    }

    private fun show(team: Team) {
        // Int.MAX_VALUE means no limit. A missing or unparsable field gives null, which becomes an
        // empty list and shows the empty text.
        val announcements = AnnouncementHelper.getAnnouncements(teamId, team.announcement, Int.MAX_VALUE).orEmpty()
        tvEmpty.visibility = if (announcements.isEmpty()) View.VISIBLE else View.GONE
        // Clearing first keeps a second call from doubling the rows.
        llAnnounces.removeAllViews()
        for (announcement in announcements) {
            val row = LayoutInflater.from(this).inflate(R.layout.im_item_team_announce, llAnnounces, false)
            row.findViewById<TextView>(R.id.tvName).text = TeamHelper.getDisplayNameWithoutMe(teamId, announcement.creator)
            // Times are stored in seconds, as makeAnnounceJson writes them, so they are multiplied
            // by 1000 to get milliseconds.
            row.findViewById<TextView>(R.id.tvTime).text = TimeUtil.getTimeShowString(announcement.time * 1000, false)
            row.findViewById<TextView>(R.id.tvContent).text = announcement.content
            llAnnounces.addView(row)
        }
    }

    companion object {
        private const val EXTRA_TID = "EXTRA_TID"

        /**
         * Only the team id is passed; the announcements are read again from the team.
         */
        fun start(activity: Activity, teamId: String) {
            activity.startActivity(Intent(activity, AdvancedTeamAnnounceActivity::class.java).putExtra(EXTRA_TID, teamId))
        }
    }
}
