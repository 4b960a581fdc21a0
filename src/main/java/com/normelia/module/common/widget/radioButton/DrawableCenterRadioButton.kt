/*
 * Shifts a radio button's drawing so that its left or top compound drawable and its text are
 * centred as one group. onDraw measures the group, moves the canvas by half the leftover space,
 * and then lets the normal RadioButton drawing run. A left drawable is checked first, so a top
 * drawable is only handled when there is no left one.
 */
package com.normelia.module.common.widget.radioButton

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.RadioButton

class DrawableCenterRadioButton( context: Context,  attrs: AttributeSet) : RadioButton(context, attrs) {

    override fun onDraw(canvas: Canvas?) {
        //compoundDrawables:方法可以得到一个长度为4的Drawable数组，
        //分别表示左上右下四个位置的图片，如果没有则为空，对应的位置是：0,1,2,3。
        //drawableLeft不为空的情况
        compoundDrawables?.apply {
            // Index 0 of the compound drawables array is the left drawable.
            var drawable: Drawable? = this[0]
            if (drawable != null) {
                // Text width is measured with the view's own paint, so the width follows the
                // current text size and font.
                val textWidth = paint.measureText(text.toString())
                //得到文字宽度
                val drawableWidth = drawable.intrinsicWidth
                //获得drawable的宽度
                //CompoundDrawablePadding获取drawable和文字的间距，对应xml中的drawablePadding
                val bodyWidth = textWidth + drawableWidth + compoundDrawablePadding
                //平移的距离
                canvas?.translate((width - bodyWidth) / 2f, 0f)
            } else {
                // The top drawable is only looked at when there is no left drawable.
                drawable = this[1]
                //drawableTop不为空的情况
                if (drawable != null) {
                    val rect = Rect()
                    paint.getTextBounds(text.toString(), 0, text.toString().length, rect)
                    //文字高度
                    val textHeight = rect.height()
                    val drawableHeight = drawable.intrinsicHeight
                    // For example, height 100, text 15, padding 4 and drawable 40 give 59, and the
                    // integer division gives a shift of 20.
                    val bodyHeight = textHeight + compoundDrawablePadding + drawableHeight
                    //平移的距离
                    canvas?.translate(0f, ((height - bodyHeight) / 2).toFloat())
                }
            }
        }
        // The translate must come before this call so that the parent class draws its text and
        // drawable at the shifted position.
        super.onDraw(canvas)

    }
}
