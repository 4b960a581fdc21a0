/*
 * Packs loaded messages, then on the main thread ends the adapter's load-more and runs doEnd with
 * the same packed list.
 */
package com.normelia.module_im.uikit.business.session.module.list

import com.netease.nimlib.sdk.msg.model.IMMessage

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun MessageListPanelEx.MessageLoader.onMessageLoadedChild(newMessages: List<IMMessage>?) {
    val newData = packMessage(newMessages)
    withContext(Dispatchers.Main) {
        panel.adapter!!.loadMoreEnd(newData, true)
        // Runs after loadMoreEnd inside the same main-thread block.
        doEnd(newData)
    }
}
