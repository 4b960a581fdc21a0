/*
 * Forwards a successful SDK message query result to the loader's anchor-context handler.
 */
package com.normelia.module_im.main.panel

import com.netease.nimlib.sdk.RequestCallbackWrapper
import com.netease.nimlib.sdk.ResponseCode
import com.netease.nimlib.sdk.msg.model.IMMessage

class AnchorContextCallback(private val loader: MessageLoader) :
    RequestCallbackWrapper<List<IMMessage>>() {
    override fun onResult(code: Int, messages: List<IMMessage>?, exception: Throwable?) {
        // Failed or exceptional results are dropped silently, and a null list on success is passed
        // through unchanged.
        if (code == ResponseCode.RES_SUCCESS.toInt() && exception == null) {
            loader.onAnchorContextMessageLoaded(messages)
        }
    }
}
