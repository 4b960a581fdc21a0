/*
 * Shows one conversation found by a message search: inflate looks up the avatar, name and message
 * views once and keeps them, and refresh fills them from the item's record, using the session id
 * and type for the avatar and title and the record's count to pick between the message itself and
 * a count of matches.
 */
package com.normelia.module_im.uikit.business.contact.core.viewholder

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.normelia.module_im.R
import com.normelia.module_im.uikit.business.contact.core.item.MsgItem
import com.normelia.module_im.uikit.business.contact.core.model.ContactDataAdapter
import com.normelia.module_im.uikit.business.uinfo.UserInfoHelper
import com.normelia.module_im.uikit.common.ui.imageview.HeadImageView

/** A conversation's matching messages: its name, and the message or how many matched. */
class MsgHolder : AbsContactViewHolder<MsgItem>() {
    private lateinit var ivHeader: HeadImageView
    private lateinit var tvName: TextView
    private lateinit var tvMessage: TextView

    /**
     * The fields are set only here, so refresh must come after inflate on the same holder.
     */
    override fun inflate(inflater: LayoutInflater): View = inflater.inflate(R.layout.im_search_msg_item, null).also {
        ivHeader = it.findViewById(R.id.ivHeader)
        tvName = it.findViewById(R.id.tvName)
        tvMessage = it.findViewById(R.id.tvMessage)
    }

    override fun refresh(adapter: ContactDataAdapter, position: Int, item: MsgItem) {
        val record = item.record
        ivHeader.loadBuddyAvatar(record.sessionId)   // a team has no user info: the default head
        tvName.text = UserInfoHelper.getUserTitleName(record.sessionId, record.sessionType)
        // Example: a record with count 3 shows the count string filled with 3, while a count of 1
        // shows that one message's content.
        tvMessage.text = if (record.count > 1) tvMessage.context.getString(R.string.im_search_msg_count, record.count)
        else record.message.content
    }
}
