package com.normelia.module_im.uikit.business.contact.core.item

import com.netease.nimlib.sdk.search.model.MsgIndexRecord

/** A conversation's messages that matched a search (type 4). */
class MsgItem(val record: MsgIndexRecord) : AbsContactItem() {
    /**
     * 4 is also the type ContactDataProvider checks before searching messages.
     */
    override fun getItemType(): Int = 4
}
