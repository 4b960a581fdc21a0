package com.normelia.module.common.widget.gridview

import android.content.Context
import android.util.AttributeSet
import android.widget.GridView

/**
 * A GridView that takes the height of all its rows, for use inside a scrolling parent.
 */
class MyGridView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : GridView(context, attrs) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // AT_MOST with a huge size makes GridView measure every row. Int.MAX_VALUE shr 2 keeps the
        // size within the spec's 30 size bits.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Int.MAX_VALUE shr 2, MeasureSpec.AT_MOST))
    }
}
