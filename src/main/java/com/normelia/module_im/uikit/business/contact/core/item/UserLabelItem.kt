/*
 * A heading row of a user list; its group is its own text.
 */
package com.normelia.module_im.uikit.business.contact.core.item

/** A group's heading row. */
class UserLabelItem(val text: String) : AbsUserItem() {
    override val itemType: Int
        get() = ItemType.LABEL

    override fun belongsGroup(): String = text
}
