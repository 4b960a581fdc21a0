/*
 * Screen for removing members from a single team, which it identifies by the teamId extra that
 * start puts on the intent. Here it supplies only the view model class, the layout and the title.
 */
package com.normelia.module_im.main.activity

import android.content.Context
import android.content.Intent

import com.normelia.module.common.base.BaseActivity
import com.normelia.module_im.R
import com.normelia.module_im.main.viewModel.DelTeamMemberViewModel

class DelTeamMemberActivity : BaseActivity<DelTeamMemberViewModel>() {
    /**
     * Falls back to an empty id when the screen is started without the extra.
     */
    val teamId by lazy {
        intent?.getStringExtra(TEAM_ID) ?: ""
    }

    companion object {
        const val TEAM_ID = "teamId"
        fun start(context: Context, teamId: String) {
            val intent = Intent(context, DelTeamMemberActivity::class.java)
            intent.putExtra(TEAM_ID, teamId)
            context.startActivity(intent)
        }
    }

    override fun getViewModelClass(): Class<DelTeamMemberViewModel> {
        return DelTeamMemberViewModel::class.java
    }

    override fun initLayout(): Int {
        return R.layout.im_activity_del_team_member
    }

    override fun initData() {
        title = "删除成员"
    }
}
