package com.normelia.module_im.uikit.business.contact.core.query

import com.normelia.module_im.uikit.business.contact.core.item.AbsContactItem

/** Supplies the rows of a search result list that match a query. */
interface IContactDataProvider {
    /**
     * An empty list leaves ContactDataAdapter with no rows.
     */
    fun provide(query: TextQuery): List<AbsContactItem>
}
