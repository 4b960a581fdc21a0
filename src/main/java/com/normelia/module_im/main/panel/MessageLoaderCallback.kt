/*
 * Handles a message query result. On failure it reports a fetch or load-more failure to the
 * adapter, chosen by query direction. On success it keeps only non-notification, non-tip messages
 * from teacher accounts and records anchors when the filter removes everything. It then passes the
 * kept list to the loader.
 */
package com.normelia.module_im.main.panel

import com.netease.nimlib.sdk.RequestCallbackWrapper
import com.netease.nimlib.sdk.ResponseCode
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum

class MessageLoaderCallback(private val loader: MessageLoader) :
    RequestCallbackWrapper<List<IMMessage>>() {

    /**
     * 消息查询回调，更新消息列表
     */
    override fun onResult(code: Int, messages: List<IMMessage>?, exception: Throwable?) {
        // Cleared first so the flag resets on both failure and success.
        loader.panel.mIsInitFetchingLocal = false
        if (code != ResponseCode.RES_SUCCESS.toInt() || exception != null) {
            if (loader.direction === QueryDirectionEnum.QUERY_OLD) {
                loader.panel.adapter!!.fetchMoreFailed()
            } else if (loader.direction === QueryDirectionEnum.QUERY_NEW) {
                loader.panel.adapter!!.loadMoreFail()
            }
            return
        }
        val list = ArrayList<IMMessage>()
        for (message in messages!!) {
            // A null teacher id list excludes every message.
            if (message.fromAccount != null && loader.panel.teacherIds != null && loader.panel.teacherIds!!.contains(
                    message.fromAccount
                ) && message.msgType != MsgTypeEnum.notification &&
                message.msgType != MsgTypeEnum.tip
            ) {
                list.add(message)
            }
        }
        // When the page held messages but none passed the filter, its first and last messages
        // become anchors; an empty page clears them.
        if (list.isEmpty() && !messages.isEmpty()) {
            loader.teacherIsEmpty = true
            loader.messageLastAnchor = messages[messages.size - 1]
            loader.messageFirstAnchor = messages[0]
        } else {
            loader.teacherIsEmpty = false
            loader.messageLastAnchor = null
            loader.messageFirstAnchor = null
        }
        // Fewer raw messages than loadMsgCount means no more history, counted before filtering.
        loader.onMessageLoaded(list, messages.size < loader.loadMsgCount)
    }
}
