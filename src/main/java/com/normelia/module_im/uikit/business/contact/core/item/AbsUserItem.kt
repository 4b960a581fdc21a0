package com.normelia.module_im.uikit.business.contact.core.item

import java.io.Serializable

/** One row of a user list: a user or a group's heading. */
abstract class AbsUserItem : Serializable {
    /** One of [ItemType]. */
    abstract val itemType: Int

    /** The group (a capital letter or "#") the row is sorted into; null puts it at the head, ungrouped. */
    abstract fun belongsGroup(): String?
}
