/*
 * Puts a text message's content into a TextView inside the bubble drawn on the sender's side.
 */
package com.normelia.module_im.uikit.business.session.viewholder

import android.widget.TextView
import com.normelia.module_im.R
import com.normelia.module_im.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter

/** A text message: its text in a bubble. */
class MsgViewHolderText(adapter: BaseMultiItemFetchLoadAdapter<*, *>) : MsgViewHolderBase(adapter) {
    private lateinit var tvText: TextView

    override fun getContentResId() = R.layout.chat_message_text

    override fun inflateContentView() {
        tvText = view.findViewById(R.id.tvChatText)
    }

    override fun bindContentView() {
        // Runs on each bind, replacing whatever text a reused row held.
        tvText.text = message.content
    }

    /**
     * Received and sent messages get different bubbles, and MsgViewHolderBase picks one on each
     * bind.
     */
    override fun leftBackground() = R.drawable.chat_bubble_left

    override fun rightBackground() = R.drawable.chat_bubble_right
}
