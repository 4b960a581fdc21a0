// Stand-in for Doodle (cn.hzw.doodle), not served: only the members this app calls.
package cn.hzw.doodle

import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import cn.hzw.doodle.core.IDoodle
import cn.hzw.doodle.core.IDoodleColor
import cn.hzw.doodle.core.IDoodleItemListener
import cn.hzw.doodle.core.IDoodlePen
import cn.hzw.doodle.core.IDoodleSelectableItem

/** A text on the picture: (x, y) is the left end of its baseline and [size] its text size, in picture pixels. */
class DoodleText(
    private val doodle: IDoodle, private var text: String, private var size: Float, private val color: IDoodleColor,
    private var x: Float, private var y: Float,
) : IDoodleSelectableItem {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val listeners = ArrayList<IDoodleItemListener>()
    override var isSelected = false

    fun getText() = text

    fun setText(text: String) {
        this.text = text
        changed(PROPERTY_TEXT)
    }

    override fun getPen(): IDoodlePen = DoodlePen.TEXT
    override fun getColor() = color
    override fun getSize() = size

    override fun setSize(size: Float) {
        if (size <= 0f || size == this.size) return
        this.size = size
        changed(PROPERTY_SIZE)
    }

    override fun addItemListener(listener: IDoodleItemListener) {
        if (listener !in listeners) listeners.add(listener)
    }

    override fun removeItemListener(listener: IDoodleItemListener) {
        listeners.remove(listener)
    }

    override fun contains(x: Float, y: Float) = bounds().apply { inset(-size / 4, -size / 4) }.contains(x, y)

    override fun translate(dx: Float, dy: Float) {
        x += dx
        y += dy
        changed(PROPERTY_LOCATION)
    }

    override fun draw(canvas: Canvas) {
        paint.reset()
        paint.isAntiAlias = true
        paint.style = Paint.Style.FILL
        paint.textSize = size
        color.config(paint)
        canvas.drawText(text, x, y, paint)
        if (isSelected) {
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = maxOf(1f, size / 12)
            paint.pathEffect = DashPathEffect(floatArrayOf(size / 4, size / 6), 0f)
            canvas.drawRect(bounds().apply { inset(-size / 8, -size / 8) }, paint)
        }
    }

    private fun bounds(): RectF {
        paint.textSize = size
        val r = Rect()
        paint.getTextBounds(text, 0, text.length, r)
        val width = maxOf(paint.measureText(text), r.width().toFloat())
        return RectF(x, y + minOf(r.top.toFloat(), -size * 0.75f), x + width, y + maxOf(r.bottom.toFloat(), size * 0.25f))
    }

    private fun changed(property: Int) {
        listeners.toList().forEach { it.onPropertyChanged(property) }
        doodle.refresh()
    }

    companion object {
        const val PROPERTY_SIZE = 1
        const val PROPERTY_LOCATION = 2
        const val PROPERTY_TEXT = 3
    }
}
