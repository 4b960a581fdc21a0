/*
 * Handles a paged message query result. It clears the panel's initial-fetch flag, hands successful
 * data to the loader, and on failure tells the adapter according to the query direction.
 */
package com.normelia.module_im.uikit.business.session.module.list

import com.netease.nimlib.sdk.RequestCallbackWrapper
import com.netease.nimlib.sdk.ResponseCode
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum

class MessageLoaderCallback(
    private val loader: MessageListPanelEx.MessageLoader
) :
    RequestCallbackWrapper<List<IMMessage>>() {
    override fun onResult(code: Int, data: List<IMMessage>?, exception: Throwable?) {
        // Cleared before branching, so the flag resets on both success and failure.
        loader.panel.mIsInitFetchingLocal = false
        if (code == ResponseCode.RES_SUCCESS.toInt() && exception == null) {
            // A successful result with null data is ignored.
            data?.let { loader.onMessageLoaded(it) }
        } else if (loader.direction == QueryDirectionEnum.QUERY_OLD) {
            loader.panel.adapter!!.fetchMoreFailed()
        } else if (loader.direction == QueryDirectionEnum.QUERY_NEW) {
            loader.panel.adapter!!.loadMoreFail()
        }
    }
}
