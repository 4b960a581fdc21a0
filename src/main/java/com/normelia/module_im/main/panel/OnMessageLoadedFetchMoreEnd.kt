/*
 * Packs the new batch on the caller's dispatcher, then on the main thread hands it to the
 * adapter's fetchMoreEnd with true before informing the loader.
 */
package com.normelia.module_im.main.panel

import com.netease.nimlib.sdk.msg.model.IMMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun MessageListPanelEx.onMessageLoadedFetchMoreEnd(
    loader: MessageListPanelEx.MessageLoader,
    newMessages: List<IMMessage>,
    noMoreMessage: Boolean,
    messages: List<IMMessage>
) {
    val newData = loader.packMessage(newMessages)
    withContext(Dispatchers.Main) {
        adapter!!.fetchMoreEnd(newData, true)
        loader.loadEnd(noMoreMessage, messages)
    }
}
