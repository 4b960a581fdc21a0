package com.normelia.module.common.widget.viewPager

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/**
 * ViewPager that drops the "pointerIndex out of range" IllegalArgumentException that a zoomable page
 * can cause in its touch handling, instead of crashing.
 */
class TryCatchViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {

    /**
     * Returning false leaves the gesture with the child.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean = try {
        super.onInterceptTouchEvent(ev)
    } catch (e: IllegalArgumentException) {
        false
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent?): Boolean = try {
        super.onTouchEvent(ev)
    } catch (e: IllegalArgumentException) {
        // Returning false reports the event as unhandled, so the pager may not receive the rest of
        // that gesture.
        false
    }
}
