/*
 * Packs newly arrived messages and appends them to the adapter on the main thread, rather than
 * ending a load-more.
 */
package com.normelia.module_im.uikit.business.session.module.list

import com.netease.nimlib.sdk.msg.model.IMMessage

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun MessageListPanelEx.MessageLoader.onLoadNewDataChild(newMessages: List<IMMessage>?) {
    val newData = packMessage(newMessages)
    withContext(Dispatchers.Main) {
        panel.adapter!!.appendData(newData)
    }
}
