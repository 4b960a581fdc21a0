package com.normelia.module_im.uikit.business.contact.core.viewholder

import android.view.LayoutInflater
import android.view.View
import com.normelia.module_im.uikit.business.contact.core.item.AbsContactItem
import com.normelia.module_im.uikit.business.contact.core.model.ContactDataAdapter

/** Makes and fills the view of one kind of row; made by ContactDataAdapter from its class. */
abstract class AbsContactViewHolder<T : AbsContactItem> {
    abstract fun inflate(inflater: LayoutInflater): View

    /**
     * Uses the views kept by inflate, so inflate must already have run on this same holder.
     */
    abstract fun refresh(adapter: ContactDataAdapter, position: Int, item: T)
}
