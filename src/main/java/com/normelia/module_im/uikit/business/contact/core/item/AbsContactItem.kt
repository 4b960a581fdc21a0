package com.normelia.module_im.uikit.business.contact.core.item

/** One row of a search result list: a contact, a message record or a group's heading. */
abstract class AbsContactItem {
    /** The kind of row: -1 a heading, 1 a friend, 2 a team, 4 a message record. */
    abstract fun getItemType(): Int
}
