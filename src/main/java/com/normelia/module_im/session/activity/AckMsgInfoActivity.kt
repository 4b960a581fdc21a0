package com.normelia.module_im.session.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.normelia.module.common.adapter.CommPagerAdapter
import com.normelia.module.common.base.BaseActivity
import com.normelia.module.common.base.BaseViewModel
import com.normelia.module_im.R
import com.normelia.module_im.session.fragment.ReadMsgInfoAckFragment
import kotlinx.android.synthetic.main.im_activity_ack_msg_info.*

/**
 * Who has read a team message and who has not: two ReadMsgInfoAckFragment pages, which read the
 * message from this screen's intent (EXTRA_MESSAGE).
 */
class AckMsgInfoActivity : BaseActivity<BaseViewModel>() {
    companion object {
        const val EXTRA_MESSAGE = "EXTRA_MESSAGE"

        fun start(context: Context, message: IMMessage) {
            context.startActivity(Intent(context, AckMsgInfoActivity::class.java).putExtra(EXTRA_MESSAGE, message))
        }
    }

    override fun getViewModelClass(): Class<BaseViewModel> = BaseViewModel::class.java

    override fun initLayout(): Int = R.layout.im_activity_ack_msg_info

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        viewPager.adapter = CommPagerAdapter(supportFragmentManager,
                listOf(ReadMsgInfoAckFragment.newInstance(true), ReadMsgInfoAckFragment.newInstance(false)),
                listOf(getString(R.string.receipt_read), getString(R.string.receipt_unread)))
        tabLayout.setupWithViewPager(viewPager)
    }

    override fun initData() {
        setTitle(R.string.receipt_title)
    }
}
