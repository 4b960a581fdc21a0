// Stand-in for Doodle (cn.hzw.doodle), not served: only the members this app calls.
package cn.hzw.doodle.core

import android.graphics.Canvas
import android.graphics.Paint
import android.view.MotionEvent

/** What a stroke is drawn with (brush now; eraser, mosaic... would set their own paint here). */
interface IDoodlePen {
    fun config(paint: Paint)
}

/** How a stroke's path is drawn (free hand now). */
interface IDoodleShape {
    fun config(paint: Paint)
}

interface IDoodleColor {
    fun config(paint: Paint)
}

/** Something drawn on the picture, in picture coordinates. */
interface IDoodleItem {
    fun draw(canvas: Canvas)
}

/** An item the user can pick and edit (text, image); none exists with the brush alone. */
interface IDoodleSelectableItem : IDoodleItem

interface IDoodleTouchDetector {
    fun onTouchEvent(event: MotionEvent): Boolean
}
