/*
 * Fills one subject cell of the schedule grid from a SubjectModel by setting its subject text.
 */
package com.normelia.module_classes.adapter

import android.widget.TextView

import com.normelia.module.common.adapter.TViewHolder
import com.normelia.module_classes.R
import com.normelia.module_classes.model.SubjectModel

class SubjectViewHolder : TViewHolder() {
    lateinit var tvSubject: TextView
    lateinit var tvTeacher: TextView
    override fun getResId(): Int {
        return R.layout.class_item_schedule_subject
    }

    override fun inflate() {
        tvSubject = view.findViewById(R.id.tvSubject)
        tvTeacher = view.findViewById(R.id.tvTeacher)
    }

    override fun refresh(item: Any?) {
        // The as? cast yields null for a null or differently typed item, so refresh then leaves
        // the cell unchanged.
        val obj = item as? SubjectModel
        if (obj != null) {
            tvSubject.text = obj.subject
        }
    }
}
