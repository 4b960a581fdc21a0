package com.normelia.module_im.uikit.business.contact.core.model

import com.normelia.module_im.uikit.business.contact.core.item.AbsUserItem
import com.normelia.module_im.uikit.business.contact.core.query.TextQuery

/** The rows of a user list as they are shown, and where each group's heading is. */
abstract class AbsUserDataList {
    /**
     * Set by UserDataTask.run, before any row is added, to the query the rows were found for.
     */
    var query: TextQuery? = null

    /** All rows: the head's (ungrouped) rows, then each group's heading and users. */
    abstract val items: List<AbsUserItem>

    /** The rows without the head's. */
    abstract val itemsFilterHead: List<AbsUserItem>

    /** Group → position of its heading in [items]. */
    abstract val indexes: Map<String, Int>

    /**
     * Added rows appear in items only after build.
     */
    abstract fun add(item: AbsUserItem)

    /** Sorts and groups what was added into [items]. */
    abstract fun build()
}
