/*
 * Packs newly loaded messages on the calling coroutine, then on the main thread hands them to the
 * adapter's loadMoreEnd and lets the loader finish.
 */
package com.normelia.module_im.main.panel

import com.netease.nimlib.sdk.msg.model.IMMessage

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MessageLoadedUpdate(private val loader:MessageLoader, private val newMessages: List<IMMessage>,
                          private val noMoreMessage:Boolean, private val messages: MutableList<IMMessage>) {


    suspend fun invoke() {
        val newData = loader.packMessage(newMessages);
        withContext(Dispatchers.Main) {
            // The adapter must be non-null here, or this throws.
            loader.panel.adapter!!.loadMoreEnd(newData,true)
            loader.loadEnd(noMoreMessage, messages);
        }
    }


}
