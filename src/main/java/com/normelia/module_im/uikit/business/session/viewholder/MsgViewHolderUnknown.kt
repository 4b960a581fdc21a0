/*
 * Fallback content for messages that have no holder: a fixed layout inside a bubble.
 */
package com.normelia.module_im.uikit.business.session.viewholder

import com.normelia.module_im.R
import com.normelia.module_im.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter

/** A message this app can't show: a fixed text. */
class MsgViewHolderUnknown(adapter: BaseMultiItemFetchLoadAdapter<*, *>) : MsgViewHolderBase(adapter) {
    override fun getContentResId() = R.layout.chat_message_unknown

    /**
     * Nothing in the layout depends on the message, so there are no views to look up or fill.
     */
    override fun inflateContentView() {}

    override fun bindContentView() {}

    override fun leftBackground() = R.drawable.chat_bubble_left

    override fun rightBackground() = R.drawable.chat_bubble_right
}
