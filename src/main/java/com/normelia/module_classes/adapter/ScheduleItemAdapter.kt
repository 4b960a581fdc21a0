/*
 * Binds ScheduleItemModel rows, one per time slot, through TAdapter, with the given delegate
 * choosing each row's view holder.
 */
package com.normelia.module_classes.adapter

import android.content.Context

import com.normelia.module.common.adapter.TAdapter
import com.normelia.module.common.adapter.TAdapterDelegate
import com.normelia.module_classes.model.ScheduleItemModel

class ScheduleItemAdapter(val context: Context, items: List<ScheduleItemModel>, private val delegate: TAdapterDelegate) : TAdapter<ScheduleItemModel>(context, items, delegate)
