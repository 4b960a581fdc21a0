// Stand-in for Doodle (cn.hzw.doodle), not served: only the members this app calls.
package cn.hzw.doodle

import android.content.Context
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.ViewConfiguration
import cn.hzw.doodle.core.IDoodleTouchDetector
import kotlin.math.hypot

/**
 * Follows the first finger: past the touch slop it is a scroll (begin, every move point, end), a lift
 * before that is a tap. A second finger ends that gesture and pinches zoom until all fingers are up.
 */
class DoodleTouchDetector(context: Context?, private val listener: DoodleOnTouchGestureListener) : IDoodleTouchDetector {
    private val touchSlop = context?.let { ViewConfiguration.get(it).scaledTouchSlop.toFloat() } ?: 8f
    private val scaleDetector = context?.let {
        ScaleGestureDetector(it, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
            override fun onScale(detector: ScaleGestureDetector): Boolean {
                listener.onScale(detector.focusX, detector.focusY, detector.scaleFactor)
                return true
            }
        })
    }
    private var pointerId = MotionEvent.INVALID_POINTER_ID
    private var downX = 0f
    private var downY = 0f
    private var scrolling = false
    private var lastX = 0f
    private var lastY = 0f

    override fun onTouchEvent(event: MotionEvent): Boolean {
        scaleDetector?.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                pointerId = event.getPointerId(0)
                downX = event.x
                downY = event.y
                lastX = downX
                lastY = downY
                scrolling = false
            }
            MotionEvent.ACTION_MOVE -> {
                val index = event.findPointerIndex(pointerId)
                if (index < 0) return true
                if (!scrolling) {
                    if (hypot(event.getX(index) - downX, event.getY(index) - downY) < touchSlop) return true
                    scrolling = true
                    listener.onScrollBegin(downX, downY)
                }
                for (h in 0 until event.historySize) listener.onScroll(event.getHistoricalX(index, h), event.getHistoricalY(index, h))
                lastX = event.getX(index)
                lastY = event.getY(index)
                listener.onScroll(lastX, lastY)
            }
            MotionEvent.ACTION_POINTER_DOWN -> end(event, event.findPointerIndex(pointerId), false)
            MotionEvent.ACTION_POINTER_UP -> if (event.getPointerId(event.actionIndex) == pointerId) end(event, event.actionIndex, false)
            MotionEvent.ACTION_UP -> end(event, event.findPointerIndex(pointerId), true)
            MotionEvent.ACTION_CANCEL -> end(event, -1, false)
        }
        return true
    }

    private fun end(event: MotionEvent, index: Int, tapAllowed: Boolean) {
        if (pointerId == MotionEvent.INVALID_POINTER_ID) return
        val x = if (index >= 0) event.getX(index) else lastX
        val y = if (index >= 0) event.getY(index) else lastY
        if (scrolling) listener.onScrollEnd(x, y) else if (tapAllowed) listener.onSingleTapUp(x, y)
        pointerId = MotionEvent.INVALID_POINTER_ID
        scrolling = false
    }
}
