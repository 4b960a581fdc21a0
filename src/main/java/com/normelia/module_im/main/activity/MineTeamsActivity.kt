/*
 * Hosts one AdvancedTeamFragment in flContainer under the title 我的群组. It uses the plain
 * BaseViewModel and loads no data of its own.
 */
package com.normelia.module_im.main.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.normelia.module.common.base.BaseActivity
import com.normelia.module.common.base.BaseViewModel
import com.normelia.module_im.R
import com.normelia.module_im.main.fragment.AdvancedTeamFragment

class MineTeamsActivity : BaseActivity<BaseViewModel>() {
    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, MineTeamsActivity::class.java))
        }
    }

    override fun getViewModelClass(): Class<BaseViewModel> {
        return BaseViewModel::class.java
    }

    override fun initLayout(): Int {
        return R.layout.im_activity_mine_teams
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)

        // Uses replace rather than add, so a fragment restored into flContainer after recreation
        // is swapped out, not stacked.
        supportFragmentManager.beginTransaction().replace(R.id.flContainer,AdvancedTeamFragment.newInstance()).commit()
    }

    override fun initData() {
        setTitle("我的群组")
    }
}
