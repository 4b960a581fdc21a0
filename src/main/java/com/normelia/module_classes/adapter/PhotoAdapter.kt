/*
 * Adapter over a list of any items, cast unchecked to MutableList<Any>. It adds nothing beyond
 * passing the list and delegate to TAdapter.
 */
package com.normelia.module_classes.adapter

import android.content.Context

import com.normelia.module.common.adapter.TAdapter
import com.normelia.module.common.adapter.TAdapterDelegate

@Suppress("UNCHECKED_CAST")
class PhotoAdapter(val context: Context, items: MutableList<*>, private val delegate: TAdapterDelegate) : TAdapter<Any>(context, items as MutableList<Any>, delegate) {

}
