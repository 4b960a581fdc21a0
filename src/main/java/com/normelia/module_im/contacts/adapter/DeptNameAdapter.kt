package com.normelia.module_im.contacts.adapter

import android.content.Context
import com.normelia.module.common.adapter.CommAdapter
import com.normelia.module.common.adapter.ViewHolder
import com.normelia.module.common.model.ContactsDeptUser
import com.normelia.module_im.R

/**
 * The breadcrumb of the departments opened, the current one last.
 */
class DeptNameAdapter(context: Context, list: List<ContactsDeptUser>) :
        CommAdapter<ContactsDeptUser>(context, R.layout.im_item_dept_name, list) {

    override fun convert(holder: ViewHolder?, t: ContactsDeptUser?, position: Int) {
        super.convert(holder, t, position)
        val last = position == itemCount - 1
        holder?.setText(R.id.tvDeptName, if (last) t?.deptName else "${t?.deptName} >")
    }
}
