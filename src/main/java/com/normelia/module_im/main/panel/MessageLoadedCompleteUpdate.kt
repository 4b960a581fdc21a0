/*
 * Packs newly loaded messages on the calling coroutine, then on the main thread appends them to
 * the panel adapter and lets the loader finish the load.
 */
package com.normelia.module_im.main.panel

import com.netease.nimlib.sdk.msg.model.IMMessage

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MessageLoadedCompleteUpdate(
    private val loader: MessageLoader,
    private val newMessages: List<IMMessage>,
    private val noMoreMessage: Boolean,
    private val messages: MutableList<IMMessage>
) {

    public suspend fun invoke() {

        val newData = loader.packMessage(newMessages);

        withContext(Dispatchers.Main) {
            // The adapter must already be set here, or this throws.
            loader.panel.adapter!!.loadMoreComplete(newData)
            loader.loadEnd(noMoreMessage, messages);
        }

    }

}
