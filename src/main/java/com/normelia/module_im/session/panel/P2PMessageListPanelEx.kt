package com.normelia.module_im.session.panel

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallbackWrapper
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum
import com.normelia.module_im.R
import com.normelia.module_im.uikit.business.session.module.Container
import com.normelia.module_im.uikit.business.session.module.list.MsgAdapter

/**
 * A conversation's history as a read-only message list: from [anchor] (null: the newest) back,
 * only the text messages that contain [keyword] (all messages when it is empty).
 */
class P2PMessageListPanelEx(
        private var container: Container, rootView: View?, private var anchor: IMMessage?,
        private val recordOnly: Boolean, private val remote: Boolean, private var keyword: String
) {
    private val messageListView: RecyclerView = rootView!!.findViewById(R.id.messageListView)
    private val adapter = MsgAdapter(messageListView, container) {}

    init {
        messageListView.layoutManager = LinearLayoutManager(container.activity)
        messageListView.adapter = adapter
        load()
    }

    fun reload(container: Container, anchor: IMMessage?, keyword: String) {
        this.container = container
        this.anchor = anchor
        this.keyword = keyword
        load()
    }

    private fun load() {
        val from = anchor ?: MessageBuilder.createEmptyMessage(container.account, container.sessionType, 0)
        NIMClient.getService(MsgService::class.java)
                .queryMessageListEx(from, QueryDirectionEnum.QUERY_OLD, Int.MAX_VALUE, true)
                .setCallback(object : RequestCallbackWrapper<List<IMMessage>>() {
                    override fun onResult(code: Int, result: List<IMMessage>?, exception: Throwable?) {
                        val found = result.orEmpty().filter { matches(it) }
                        adapter.data.clear()
                        adapter.data.addAll(found)
                        adapter.notifyDataSetChanged()
                    }
                })
    }

    private fun matches(message: IMMessage): Boolean =
            keyword.isEmpty() || (message.msgType == MsgTypeEnum.text && message.content?.contains(keyword, true) == true)

    fun refreshMessageList() {
        adapter.notifyDataSetChanged()
    }

    fun onBackPressed(): Boolean = false

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}

    fun onPause() {
        adapter.stopAudio()
    }

    fun onResume() {}

    fun onDestroy() {
        adapter.stopAudio()
    }
}
