package com.normelia.module_im.uikit.business.contact.core.provider

import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.msg.MsgService
import com.normelia.module_im.uikit.business.contact.core.item.AbsContactItem
import com.normelia.module_im.uikit.business.contact.core.item.MsgItem
import com.normelia.module_im.uikit.business.contact.core.query.IContactDataProvider
import com.normelia.module_im.uikit.business.contact.core.query.TextQuery

/** The rows of the given item types that match a query; type 4 is the full-text search of the messages. */
class ContactDataProvider(vararg val itemTypes: Int) : IContactDataProvider {
    override fun provide(query: TextQuery): List<AbsContactItem> {
        val items = ArrayList<AbsContactItem>()
        // Only type 4 yields rows here. An empty query returns an empty list without searching.
        if (4 in itemTypes && query.text.isNotEmpty()) {
            // The Block search runs synchronously, so provide returns only when the search is
            // done.
            NIMClient.getService(MsgService::class.java).searchAllSessionBlock(query.text, null).mapTo(items) { MsgItem(it) }
        }
        return items
    }
}
