package com.normelia.module.common.widget.viewPager

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

/**
 * A ViewPager that can sit inside a scroll view with a wrap_content height: it takes the height
 * of one page, the one last passed to [resetHeight] (page 0 at first and after a new adapter).
 *
 * Pages are looked up by child index, which matches the page position when every page is created
 * in one pass, as the callers do by setting offscreenPageLimit to the page count.
 */
class WrapContentViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewPager(context, attrs) {

    /**
     * This is a child index, not an adapter position.
     */
    private var heightPosition = 0

    /** Makes the pager as tall as the page at [position]. */
    fun resetHeight(position: Int) {
        // An index with no child makes the pager fall back to the height spec it was given.
        heightPosition = position
        requestLayout()
    }

    override fun setAdapter(adapter: PagerAdapter?) {
        super.setAdapter(adapter)
        // A new adapter starts again on its first page
        heightPosition = currentItem
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var heightSpec = heightMeasureSpec
        // An exact height from the parent is used as it stands.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            // The first pass creates the pages (the adapter populates them here)
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            val page = getChildAt(heightPosition)
            if (page != null) {
                // Pages are laid out inside the horizontal padding, so they are measured at that
                // width.
                val pageWidth = MeasureSpec.makeMeasureSpec(measuredWidth - paddingLeft - paddingRight, MeasureSpec.EXACTLY)
                // UNSPECIFIED lets the page report its full content height.
                page.measure(pageWidth, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
                // For example, a 300 px page with 8 px top and bottom padding gives an exact 316
                // px.
                heightSpec = MeasureSpec.makeMeasureSpec(page.measuredHeight + paddingTop + paddingBottom, MeasureSpec.EXACTLY)
            }
        }
        // This second pass measures the pages at the chosen height.
        super.onMeasure(widthMeasureSpec, heightSpec)
    }
}
