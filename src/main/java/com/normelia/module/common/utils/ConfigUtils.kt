package com.normelia.module.common.utils

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

/**
 * Shared RecyclerView settings for lists that sit inside a scroll view.
 */
object ConfigUtils {

    /** The list scrolls with its parent and rebinds rows without the change animation's flicker. */
    fun configRecycleView(recyclerView: RecyclerView) {
        recyclerView.isNestedScrollingEnabled = false
        recyclerView.isFocusable = false
        (recyclerView.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
    }
}
