/*
 * Shows each AddressBookModel in a team_member_item_layout row through CommAdapter.
 */
package com.normelia.module_im.main.adapter

import android.content.Context

import com.normelia.module.common.adapter.CommAdapter
import com.normelia.module.common.adapter.ViewHolder
import com.normelia.module.common.model.AddressBookModel
import com.normelia.module_im.R

class AddressBookAdapter(context: Context, list: List<AddressBookModel>) : CommAdapter<AddressBookModel>(context, R.layout.team_member_item_layout, list) {
    var context: Context = context

    /**
     * Binding is left entirely to CommAdapter, because this override only calls super.
     */
    override fun convert(holder: ViewHolder?, t: AddressBookModel?, position: Int) {
        super.convert(holder, t, position)
    }

}
