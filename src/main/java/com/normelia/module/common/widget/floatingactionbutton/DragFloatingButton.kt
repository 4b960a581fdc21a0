/*
 * Moves itself by translation while the finger drags. DOWN records the raw screen position. Each
 * MOVE past a 10 px slop adds the finger's delta to translationX/Y, clamped to the parent's
 * bounds. An UP after a drag is consumed, so no click fires. A touch that stays within the slop
 * falls through to the image button's own handling, which delivers the click.
 */
package com.normelia.module.common.widget.floatingactionbutton

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.widget.AppCompatImageButton
import kotlin.math.abs

/**
 * A round action button that the user can drag anywhere inside its parent; a tap without a drag
 * is a click.
 */
class DragFloatingButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageButton(context, attrs) {

    private var downX = 0f
    private var downY = 0f
    private var dragged = false

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Without a View parent there are no bounds to clamp to, so the button behaves as a plain
        // one.
        val parent = parent as? View ?: return super.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.rawX
                downY = event.rawY
                dragged = false
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = event.rawX - downX
                val dy = event.rawY - downY
                if (dragged || abs(dx) > SLOP || abs(dy) > SLOP) {
                    dragged = true
                    // left and right are the laid-out position without translation. For example,
                    // with left 20, right 120 and a parent 400 wide, translationX may run from -20
                    // to 280, keeping both edges inside the parent.
                    translationX = (translationX + dx).coerceIn(-left.toFloat(), (parent.width - right).toFloat())
                    translationY = (translationY + dy).coerceIn(-top.toFloat(), (parent.height - bottom).toFloat())
                    // Raw coordinates stay steady while the view moves; resetting the reference
                    // makes each delta incremental.
                    downX = event.rawX
                    downY = event.rawY
                    return true
                }
            }
            MotionEvent.ACTION_UP -> if (dragged) {
                isPressed = false
                return true
            }
        }
        return super.onTouchEvent(event)
    }

    private companion object {
        const val SLOP = 10f
    }
}
