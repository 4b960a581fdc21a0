package com.normelia.module_im.uikit.business.contact.core.item

/** Leaves users out of a user list. */
interface UserItemFilter {
    /** True to leave [item] out. */
    fun filter(item: AbsUserItem): Boolean
}
