/*
 * Packs newly fetched messages on the caller's dispatcher, then on the main thread reports them to
 * the adapter as a completed fetch before calling doEnd.
 */
package com.normelia.module_im.uikit.business.session.module.list

import com.netease.nimlib.sdk.msg.model.IMMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * description 获取更多消息完成时协程任务
 **/
internal class FetchMoreCompleteTask(
    private val panel: MessageListPanelEx,
    private val loader: MessageListPanelEx.MessageLoader,
    private val newMessages: MutableList<IMMessage>,
) {

    suspend fun run() {
        val newData = loader.packMessage(newMessages)
        withContext(Dispatchers.Main){
            // Throws if the panel's adapter is null.
            panel.adapter!!.fetchMoreComplete(newData)
            loader.doEnd(newData)
        }
    }

}
