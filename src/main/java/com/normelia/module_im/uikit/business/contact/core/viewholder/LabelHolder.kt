/*
 * Shows a group heading: inflate builds the row and keeps it as the label, and refresh, which
 * needs inflate to have run first, writes the item's text into it.
 */
package com.normelia.module_im.uikit.business.contact.core.viewholder

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.normelia.module_im.R
import com.normelia.module_im.uikit.business.contact.core.item.LabelItem
import com.normelia.module_im.uikit.business.contact.core.model.ContactDataAdapter

/** A group's heading. */
class LabelHolder : AbsContactViewHolder<LabelItem>() {
    private lateinit var tvLabel: TextView

    /**
     * The layout's root is cast to TextView, so the heading layout must be a single TextView.
     */
    override fun inflate(inflater: LayoutInflater): View =
            inflater.inflate(R.layout.im_team_select_member_label, null).also { tvLabel = it as TextView }

    override fun refresh(adapter: ContactDataAdapter, position: Int, item: LabelItem) {
        tvLabel.text = item.text
    }
}
