package com.normelia.module_im.session.search

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallbackWrapper
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum
import com.normelia.module.common.base.BaseActivity
import com.normelia.module.common.base.BaseViewModel
import com.normelia.module_im.R
import com.normelia.module_im.uikit.business.session.module.Container
import com.normelia.module_im.uikit.business.session.module.ModuleProxy
import com.normelia.module_im.uikit.business.session.module.list.MsgAdapter
import com.normelia.module_im.uikit.business.uinfo.UserInfoHelper
import kotlinx.android.synthetic.main.im_activity_display_message.*

/**
 * A message found by the search, shown in its conversation: the conversation's history, read-only,
 * scrolled to the message.
 */
class DisplayMessageActivity : BaseActivity<BaseViewModel>(), ModuleProxy {
    companion object {
        private const val EXTRA_ANCHOR = "anchor"

        fun start(context: Context?, anchor: IMMessage) {
            context?.startActivity(Intent(context, DisplayMessageActivity::class.java).putExtra(EXTRA_ANCHOR, anchor))
        }
    }

    private val anchor by lazy { intent.getSerializableExtra(EXTRA_ANCHOR) as IMMessage }

    override fun getViewModelClass(): Class<BaseViewModel> = BaseViewModel::class.java

    override fun initLayout(): Int = R.layout.im_activity_display_message

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        setTitle(UserInfoHelper.getUserTitleName(anchor.sessionId, anchor.sessionType))
        val adapter = MsgAdapter(messageListView, Container(this, anchor.sessionId, anchor.sessionType, this, false)) {}
        messageListView.layoutManager = LinearLayoutManager(this)
        messageListView.adapter = adapter
        NIMClient.getService(MsgService::class.java)
                .queryMessageListEx(MessageBuilder.createEmptyMessage(anchor.sessionId, anchor.sessionType, 0),
                        QueryDirectionEnum.QUERY_OLD, Int.MAX_VALUE, true)
                .setCallback(object : RequestCallbackWrapper<List<IMMessage>>() {
                    override fun onResult(code: Int, result: List<IMMessage>?, exception: Throwable?) {
                        adapter.data.clear()
                        adapter.data.addAll(result.orEmpty())
                        adapter.notifyDataSetChanged()
                        messageListView.scrollToPosition(adapter.data.indexOfFirst { it.isTheSame(anchor) }.coerceAtLeast(0))
                    }
                })
    }

    override fun initData() {
    }

    // Read-only: nothing is sent from here.
    override fun sendMessage(msg: IMMessage?): Boolean = false

    override fun onInputPanelExpand() {
    }

    override fun shouldCollapseInputPanel() {
    }

    override fun isLongClickEnabled(): Boolean = false

    override fun onItemFooterClick(message: IMMessage?) {
    }
}
