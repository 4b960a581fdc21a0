/*
 * Packs newly loaded messages on the caller's dispatcher, then switches to the main thread to
 * report them to the adapter as a completed load and call doEnd.
 */
package com.normelia.module_im.uikit.business.session.module.list

import com.netease.nimlib.sdk.msg.model.IMMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 加载更多消息完成时的协程任务
 */
internal class LoadMoreCompleteTask(
    private val panel: MessageListPanelEx,
    private val loader: MessageListPanelEx.MessageLoader,
    private val newMessages: MutableList<IMMessage>,
) {
    /**
     * 执行协程任务，并切换到主线程刷新
     */
    suspend fun run() {
        val newData = loader.packMessage(newMessages)
        withContext(Dispatchers.Main){
            panel.adapter!!.loadMoreComplete(newData)
            // doEnd follows the adapter update.
            loader.doEnd(newData)
        }
    }
}
