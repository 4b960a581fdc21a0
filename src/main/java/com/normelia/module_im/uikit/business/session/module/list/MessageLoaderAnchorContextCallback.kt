/*
 * Passes the result of an SDK message query to the loader's anchor-context handler, but only on
 * success.
 */
package com.normelia.module_im.uikit.business.session.module.list

import com.netease.nimlib.sdk.RequestCallbackWrapper
import com.netease.nimlib.sdk.ResponseCode
import com.netease.nimlib.sdk.msg.model.IMMessage

class MessageLoaderAnchorContextCallback(
    private val loader: MessageListPanelEx.MessageLoader
) : RequestCallbackWrapper<List<IMMessage>>() {
    override fun onResult(code: Int, data: List<IMMessage>?, exception: Throwable?) {
        // Failures and exceptions are dropped without notice. On success, null data is passed on
        // unchanged.
        if (code == ResponseCode.RES_SUCCESS.toInt() && exception == null) {
            loader.onAnchorContextMessageLoaded(data)
        }
    }
}
