// Stand-in for Doodle (cn.hzw.doodle), not served: only the members this app calls.
package cn.hzw.doodle.core

import android.graphics.Canvas
import android.graphics.Paint
import android.view.MotionEvent

/** What a stroke is drawn with: brush, eraser (paints the picture back), text. */
interface IDoodlePen {
    fun config(paint: Paint, doodle: IDoodle)
}

/** How a stroke's path is drawn (free hand now). */
interface IDoodleShape {
    fun config(paint: Paint)
}

interface IDoodleColor {
    fun config(paint: Paint)
    fun copy(): IDoodleColor
}

/** Something drawn on the picture, in picture coordinates. */
interface IDoodleItem {
    fun draw(canvas: Canvas)
}

/** Told when a selectable item changes (text, size, colour, place). */
interface IDoodleItemListener {
    fun onPropertyChanged(property: Int)
}

/** An item the user can pick, move and edit (text). */
interface IDoodleSelectableItem : IDoodleItem {
    fun getPen(): IDoodlePen
    fun getColor(): IDoodleColor
    fun getSize(): Float
    fun setSize(size: Float)
    fun addItemListener(listener: IDoodleItemListener)
    fun removeItemListener(listener: IDoodleItemListener)
    /** Drawn with a frame while selected. */
    var isSelected: Boolean
    /** Whether the picture point (x, y) is on the item. */
    fun contains(x: Float, y: Float): Boolean
    /** Moves the item by (dx, dy) picture pixels. */
    fun translate(dx: Float, dy: Float)
}

interface IDoodleTouchDetector {
    fun onTouchEvent(event: MotionEvent): Boolean
}
