package com.normelia.module_im.uikit.business.contact.core.model

import com.normelia.module_im.uikit.business.contact.core.item.AbsContactItem

/** The groups of a search result list, in their order, each with the title its heading shows ("" none). */
open class ContactGroupStrategy {
    /**
     * A lower order puts the group higher in the list.
     */
    internal val orders = HashMap<String, Int>()
    internal val titles = HashMap<String, String>()

    /**
     * Adding an id again replaces both its order and its title.
     */
    fun add(id: String, order: Int, title: String) {
        orders[id] = order
        titles[id] = title
    }

    /** The row's group; a group not added goes to "?". */
    open fun belongs(item: AbsContactItem?): String = GROUP_NULL

    companion object {
        const val GROUP_NULL = "?"
    }
}
