package com.normelia.module.common.widget.kmedia

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes

/**
 * A control layer over a [PlayerView]: inflates its parts from [layoutId] and shows only in
 * [orientation] (portrait or landscape).
 */
abstract class CtrlLayer(context: Context, attrs: AttributeSet?, @LayoutRes layoutId: Int, private val orientation: Int) :
    FrameLayout(context, attrs) {

    init {
        LayoutInflater.from(context).inflate(layoutId, this, true)
        // Set at once so the layer starts hidden in the other orientation.
        showFor(resources.configuration)
    }

    /** The part with [id] in this layer's layout. */
    fun initPart(@IdRes id: Int): View = findViewById(id)

    /**
     * Reached only when the activity handles orientation changes itself. Otherwise the layer is
     * rebuilt and init sets its visibility.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        showFor(newConfig)
    }

    private fun showFor(config: Configuration) {
        visibility = if (config.orientation == orientation) View.VISIBLE else View.GONE
    }
}
