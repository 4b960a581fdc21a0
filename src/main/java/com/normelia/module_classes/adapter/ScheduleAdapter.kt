/*
 * Binds a list of ScheduleModel rows through the shared TAdapter base, with view holders chosen by
 * the given delegate.
 */
package com.normelia.module_classes.adapter

import android.content.Context

import com.normelia.module.common.adapter.TAdapter
import com.normelia.module.common.adapter.TAdapterDelegate
import com.normelia.module_classes.model.ScheduleModel

class ScheduleAdapter(val context: Context, items: List<ScheduleModel>, private val delegate: TAdapterDelegate) : TAdapter<ScheduleModel>(context, items, delegate)
