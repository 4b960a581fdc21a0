package com.normelia.module_im.uikit.business.contact.core.item

/** A group's heading row. */
class LabelItem(val text: String) : AbsContactItem() {
    /**
     * -1 marks the heading that ContactDataAdapter adds above each titled group.
     */
    override fun getItemType(): Int = -1
}
