// Stand-in for Doodle (cn.hzw.doodle), not served: only the members this app calls.
package cn.hzw.doodle

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.MotionEvent
import android.view.View
import cn.hzw.doodle.core.IDoodle
import cn.hzw.doodle.core.IDoodleColor
import cn.hzw.doodle.core.IDoodleItem
import cn.hzw.doodle.core.IDoodlePen
import cn.hzw.doodle.core.IDoodleShape
import cn.hzw.doodle.core.IDoodleTouchDetector

/**
 * Shows [bitmap] fitted and centred in the view, with the strokes on top. Strokes live in the bitmap's
 * coordinates (a size is in bitmap pixels), so [save] renders them at the bitmap's own resolution.
 * [optimizeDrawing] is kept for the signature: this view always redraws its strokes directly.
 */
@SuppressLint("ViewConstructor")
open class DoodleView(
    context: Context, private val bitmap: Bitmap, private val optimizeDrawing: Boolean, private val listener: IDoodleListener,
) : View(context), IDoodle {
    private val items = ArrayList<IDoodleItem>()
    private var currentPen: IDoodlePen = DoodlePen.BRUSH
    private var currentShape: IDoodleShape = DoodleShape.HAND_WRITE
    private var currentColor: IDoodleColor = DoodleColor(Color.RED)
    private var penSize = 6f
    private var drawableOutside = false
    private var scale = 1f
    private var transX = 0f
    private var transY = 0f
    private var ready = false

    /** Turns the view's touches into strokes (see [DoodleTouchDetector]); without one touches are ignored. */
    var defaultTouchDetector: IDoodleTouchDetector? = null

    override fun getSize() = penSize
    override fun setSize(paintSize: Float) { penSize = paintSize; refresh() }
    override fun getPen() = currentPen
    override fun setPen(pen: IDoodlePen) { currentPen = pen; refresh() }
    override fun getShape() = currentShape
    override fun setShape(shape: IDoodleShape) { currentShape = shape; refresh() }
    override fun getColor() = currentColor
    override fun setColor(color: IDoodleColor) { currentColor = color; refresh() }
    override fun setIsDrawableOutside(isDrawableOutside: Boolean) { drawableOutside = isDrawableOutside; refresh() }

    override fun clear() { items.clear(); refresh() }

    override fun save() {
        val result = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        drawPicture(Canvas(result))
        listener.onSaved(this, result, Runnable { refresh() })
    }

    open fun addItem(item: IDoodleItem?) {
        if (item != null && item !in items) { items.add(item); refresh() }
    }

    fun refresh() = invalidate()

    /** View x (touch) to bitmap x. */
    fun toX(touchX: Float) = (touchX - transX) / scale
    fun toY(touchY: Float) = (touchY - transY) / scale

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        scale = minOf(w.toFloat() / bitmap.width, h.toFloat() / bitmap.height)
        transX = (w - bitmap.width * scale) / 2
        transY = (h - bitmap.height * scale) / 2
        if (!ready && w > 0 && h > 0) { ready = true; listener.onReady(this) }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.save()
        canvas.translate(transX, transY)
        canvas.scale(scale, scale)
        if (!drawableOutside) canvas.clipRect(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat())
        drawPicture(canvas)
        canvas.restore()
    }

    private fun drawPicture(canvas: Canvas) {
        canvas.drawBitmap(bitmap, 0f, 0f, null)
        items.forEach { it.draw(canvas) }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean =
        defaultTouchDetector?.onTouchEvent(event) ?: super.onTouchEvent(event)
}
