/*
 * Binds the SubjectModel cells of one schedule row's grid through TAdapter, with view holders
 * chosen by the given delegate.
 */
package com.normelia.module_classes.adapter

import android.content.Context

import com.normelia.module.common.adapter.TAdapter
import com.normelia.module.common.adapter.TAdapterDelegate
import com.normelia.module_classes.model.SubjectModel

class SubjectAdapter(val context: Context, items: List<SubjectModel>, private val delegate: TAdapterDelegate) : TAdapter<SubjectModel>(context, items, delegate)
