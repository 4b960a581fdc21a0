/*
 * Binds one schedule row: a time label above a five-column grid of subjects. The holder also
 * serves as the delegate of its nested SubjectAdapter, so every grid cell enabled and uses
 * SubjectViewHolder with one view type.
 */
package com.normelia.module_classes.adapter

import android.widget.GridView
import android.widget.TextView

import com.normelia.module.common.adapter.TAdapterDelegate
import com.normelia.module.common.adapter.TViewHolder
import com.normelia.module_classes.R
import com.normelia.module_classes.model.ScheduleItemModel

class ScheduleItemViewHolder : TViewHolder(), TAdapterDelegate {
    lateinit var tvTime: TextView
    lateinit var gvSubject: GridView
    override fun enabled(position: Int): Boolean = true
    override fun viewHolderAtPosition(position: Int): Class<out TViewHolder> {
        return SubjectViewHolder::class.java
    }

    override fun getResId(): Int {
        return R.layout.class_item_schedule
    }

    override fun getViewTypeCount(): Int {
        return 1
    }

    override fun inflate() {
        tvTime = view.findViewById(R.id.tvTime)
        gvSubject = view.findViewById(R.id.gvSubject)
    }

    override fun refresh(item: Any?) {
        val obj = item as? ScheduleItemModel
        if (obj != null) {
            tvTime.text = obj.time
            // A new SubjectAdapter is built on each refresh, so a reused row shows the current
            // item's subjects rather than the last ones.
            val adapter = SubjectAdapter(gvSubject.context, obj.subjectList, this)
            gvSubject.numColumns = 5
            gvSubject.adapter = adapter
        }
    }

}
