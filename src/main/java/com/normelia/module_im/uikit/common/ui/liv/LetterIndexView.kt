/*
 * The letters are spread evenly down the view's height. A down or move event reports the letter
 * whose band holds the finger, and an up or cancel event reports the end of the touch.
 */
package com.normelia.module_im.uikit.common.ui.liv

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/** A column of letters; touching or sliding over it reports the letter under the finger. */
class LetterIndexView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    interface OnTouchingLetterChangedListener {
        fun onHit(letter: String)

        fun onCancel()
    }

    private var letters: Array<String> = emptyArray()
    private var listener: OnTouchingLetterChangedListener? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.GRAY
        textAlign = Paint.Align.CENTER
        textSize = 12 * resources.displayMetrics.scaledDensity
    }

    fun setLetters(letters: Array<String>) {
        this.letters = letters
        invalidate()
    }

    fun setOnTouchingLetterChangedListener(listener: OnTouchingLetterChangedListener?) {
        this.listener = listener
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (letters.isEmpty()) return
        // Each letter gets an equal band, e.g. a height of 260 with 26 letters gives bands of 10
        // px.
        val cell = height.toFloat() / letters.size
        // Each baseline sits three quarters of the way down its band, so in that example the first
        // is at 7.5.
        letters.forEachIndexed { i, letter -> canvas.drawText(letter, width / 2f, cell * (i + 0.75f), paint) }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                if (letters.isNotEmpty() && height > 0) {
                    // For example, y 55 of 260 with 26 letters gives 5.5, which selects letter 5.
                    // A finger slid above or below the view is clamped to the first or last
                    // letter.
                    val i = (event.y / height * letters.size).toInt().coerceIn(0, letters.size - 1)
                    listener?.onHit(letters[i])
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> listener?.onCancel()
        }
        // Always returns true so the view keeps getting the gesture's move and up events.
        return true
    }
}
