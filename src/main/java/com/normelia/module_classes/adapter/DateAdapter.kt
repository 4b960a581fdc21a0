/*
 * Adapter over a list of any items, cast unchecked to MutableList<Any>. DateModel pairs a week
 * label with a date string.
 */
package com.normelia.module_classes.adapter

import android.content.Context

import com.normelia.module.common.adapter.TAdapter
import com.normelia.module.common.adapter.TAdapterDelegate

/**
 * <pre>
 *     desc   : 月历
 * </pre>
 */
@Suppress("UNCHECKED_CAST")
class DateAdapter(val context: Context, items: MutableList<*>, private val delegate: TAdapterDelegate) : TAdapter<Any>(context, items as MutableList<Any>, delegate) {

    class DateModel(val week: String, val date: String)

}
