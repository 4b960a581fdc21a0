package com.normelia.module_im.uikit.business.session.module.list

import com.netease.nimlib.sdk.RequestCallbackWrapper
import com.netease.nimlib.sdk.msg.model.IMMessage

class MessageLoaderAnchorContextCallback(
    private val loader: MessageListPanelEx.MessageLoader
) : RequestCallbackWrapper<List<IMMessage>>() {
    override fun onResult(code: Int, data: List<IMMessage>?, exception: Throwable?) {
        // Failures are dropped silently; on success, data is passed on even when null.
        if (code == 200 && exception == null) {
            loader.onAnchorContextMessageLoaded(data)
        }
    }
}
