/*
 * Screen for adding members to a team, opened only through start(), which puts the team id into
 * the intent extras. It hides the name row's arrow and sets the page title. The id is read lazily
 * and becomes an empty string when the extra is missing.
 */
package com.normelia.module_im.main.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import com.normelia.module.common.base.BaseActivity
import com.normelia.module.common.base.BaseViewModel
import com.normelia.module_im.R

class AddTeamMemberActivity : BaseActivity<BaseViewModel>() {

    override fun getViewModelClass(): Class<BaseViewModel> = BaseViewModel::class.java;
    override fun initLayout(): Int = R.layout.im_activity_add_team_member;

    val teamId: String by lazy { intent?.getStringExtra(TEAM_ID) ?: "" };
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState);
        findViewById<ImageView>(R.id.ivNameRightArrow).visibility = View.GONE;
    }

    override fun initData() {
        setTitle("添加成员");
    }

    companion object {
        private const val TEAM_ID: String = "teamId";

        /**
         * Callers must use this so the extra is stored under the same private key that teamId
         * reads.
         */
        fun start(context: Context, teamId: String) {
            val intent = Intent(context, AddTeamMemberActivity::class.java);
            intent.putExtra(TEAM_ID, teamId);
            context.startActivity(intent)
        }
    }
}
