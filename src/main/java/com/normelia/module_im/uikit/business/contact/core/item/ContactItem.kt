package com.normelia.module_im.uikit.business.contact.core.item

import com.normelia.module_im.uikit.business.contact.core.model.IContact

/** A friend (type 1) or team (type 2) row. */
class ContactItem(val contact: IContact, private val itemType: Int) : AbsContactItem() {
    /**
     * The type decides which view holder ContactDataAdapter uses for the row.
     */
    override fun getItemType(): Int = itemType
}
