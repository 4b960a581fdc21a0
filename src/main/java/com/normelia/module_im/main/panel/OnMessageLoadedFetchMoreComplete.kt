/*
 * Finishes a fetch-more load: packs the new batch on the caller's dispatcher, then on the main
 * thread passes it to the adapter and after that informs the loader.
 */
package com.normelia.module_im.main.panel

import com.netease.nimlib.sdk.msg.model.IMMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun MessageListPanelEx.onMessageLoadedFetchMoreComplete(
    loader: MessageListPanelEx.MessageLoader,
    newMessages: List<IMMessage>,
    noMoreMessage: Boolean,
    messages: List<IMMessage>
) {
    val newData = loader.packMessage(newMessages)
    withContext(Dispatchers.Main) {
        adapter!!.fetchMoreComplete(newData)
        loader.loadEnd(noMoreMessage, messages)
    }
}
