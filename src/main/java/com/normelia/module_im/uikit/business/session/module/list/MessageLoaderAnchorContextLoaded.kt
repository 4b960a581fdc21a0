/*
 * Packs fetched messages off the main thread, then passes them to the adapter's loadMoreEnd on the
 * main dispatcher.
 */
package com.normelia.module_im.uikit.business.session.module.list

import com.netease.nimlib.sdk.msg.model.IMMessage

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun MessageListPanelEx.MessageLoader.onAnchorContextMessageLoadedChild(newMessages: List<IMMessage>?) {
    val newData = packMessage(newMessages)
    // Only the adapter update switches to the main thread.
    withContext(Dispatchers.Main) {
        panel.adapter!!.loadMoreEnd(newData, true)
    }
}
