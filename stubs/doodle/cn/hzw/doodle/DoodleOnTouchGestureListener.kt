// Stand-in for Doodle (cn.hzw.doodle), not served: only the members this app calls.
package cn.hzw.doodle

import cn.hzw.doodle.core.IDoodle
import cn.hzw.doodle.core.IDoodleSelectableItem

/**
 * Draws with the doodle's current pen, shape, colour and size: a drag makes a stroke, a tap a dot.
 * Gestures come from [DoodleTouchDetector] in view coordinates. [selectionListener] is for selectable
 * items (text, images), which the brush never makes.
 */
open class DoodleOnTouchGestureListener(private val doodle: DoodleView, private val selectionListener: ISelectionListener?) {
    interface ISelectionListener {
        fun onSelectedItem(doodle: IDoodle?, selectableItem: IDoodleSelectableItem?, selected: Boolean)
        fun onCreateSelectableItem(doodle: IDoodle?, x: Float, y: Float)
    }

    private var supportScaleItem = false
    private var current: DoodlePath? = null

    /** Whether a selected item may be scaled with two fingers. */
    open fun setSupportScaleItem(supportScaleItem: Boolean) {
        this.supportScaleItem = supportScaleItem
    }

    open fun onScrollBegin(x: Float, y: Float) {
        current = DoodlePath(doodle.pen, doodle.shape, doodle.color, doodle.size, doodle.toX(x), doodle.toY(y))
        doodle.addItem(current)
    }

    open fun onScroll(x: Float, y: Float) {
        current?.let { it.lineTo(doodle.toX(x), doodle.toY(y)); doodle.refresh() }
    }

    open fun onScrollEnd(x: Float, y: Float) {
        onScroll(x, y)
        current = null
    }

    open fun onSingleTapUp(x: Float, y: Float) {
        onScrollBegin(x, y)
        onScrollEnd(x, y)
    }
}
