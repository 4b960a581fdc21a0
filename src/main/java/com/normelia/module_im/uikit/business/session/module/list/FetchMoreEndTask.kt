/*
 * Packs the last fetched messages on the caller's dispatcher, then on the main thread passes them
 * to the adapter's fetchMoreEnd and afterwards to the loader's doEnd.
 */
package com.normelia.module_im.uikit.business.session.module.list

import com.netease.nimlib.sdk.msg.model.IMMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 获取更多消息结束时的协程任务
 */
internal class FetchMoreEndTask(
    private val panel: MessageListPanelEx,
    private val loader: MessageListPanelEx.MessageLoader,
    private val newMessages: MutableList<IMMessage>,
) {
    suspend fun run() {
        val newData = loader.packMessage(newMessages)
        // Adapter calls need the main thread.
        withContext(Dispatchers.Main){
            panel.adapter!!.fetchMoreEnd(newData, true)
            loader.doEnd(newData)
        }
    }
}
