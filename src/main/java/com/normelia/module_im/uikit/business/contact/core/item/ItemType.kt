package com.normelia.module_im.uikit.business.contact.core.item

/** Kinds of rows in a user list. */
object ItemType {
    /** A group's letter heading. */
    const val LABEL = -1

    /** One user. */
    const val MEMBER = 1
}
