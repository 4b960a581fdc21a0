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
import cn.hzw.doodle.core.IDoodleSelectableItem
import cn.hzw.doodle.core.IDoodleShape
import cn.hzw.doodle.core.IDoodleTouchDetector

/**
 * Shows [bitmap] fitted and centred in the view (then zoomed and moved by the user), with the items on
 * top. Items live in the bitmap's coordinates (a size is in bitmap pixels), so [save] renders them at
 * the bitmap's own resolution. [optimizeDrawing] is kept for the signature: this view always redraws
 * its items directly.
 */
@SuppressLint("ViewConstructor")
open class DoodleView(
    context: Context, private val bitmap: Bitmap, private val optimizeDrawing: Boolean, private val listener: IDoodleListener,
) : View(context), IDoodle {
    private val items = ArrayList<IDoodleItem>()
    private val redoItems = ArrayList<IDoodleItem>()
    private var currentPen: IDoodlePen = DoodlePen.BRUSH
    private var currentShape: IDoodleShape = DoodleShape.HAND_WRITE
    private var currentColor: IDoodleColor = DoodleColor(Color.RED)
    private var penSize = 6f
    private var drawableOutside = false
    private var editMode = false
    private var touchDetector: IDoodleTouchDetector? = null
    private var centerScale = 1f
    private var minScale = 0.25f
    private var maxScale = 5f
    private var ready = false

    /** Zoom, 1 = picture fitted in the view, kept between the min and max scale. */
    var doodleScale = 1f
        private set
    /** Offset in view pixels from the centred position. */
    var doodleTranslationX = 0f
        private set
    var doodleTranslationY = 0f
        private set

    override fun getSize() = penSize
    override fun setSize(paintSize: Float) { penSize = paintSize; refresh() }
    override fun getPen() = currentPen
    override fun setPen(pen: IDoodlePen) { currentPen = pen; refresh() }
    override fun getShape() = currentShape
    override fun setShape(shape: IDoodleShape) { currentShape = shape; refresh() }
    override fun getColor() = currentColor
    override fun setColor(color: IDoodleColor) { currentColor = color; refresh() }
    override fun setIsDrawableOutside(isDrawableOutside: Boolean) { drawableOutside = isDrawableOutside; refresh() }
    override fun isDrawableOutside() = drawableOutside
    override fun getBitmap() = bitmap
    override fun getUnitSize() = resources.displayMetrics.density / centerScale
    override fun isEditMode() = editMode
    override fun setEditMode(editMode: Boolean) { this.editMode = editMode; refresh() }
    override fun getDefaultTouchDetector() = touchDetector
    /** Turns the view's touches into strokes (see [DoodleTouchDetector]); without one touches are ignored. */
    override fun setDefaultTouchDetector(touchDetector: IDoodleTouchDetector?) { this.touchDetector = touchDetector }

    /** The magnifier shown while drawing is not drawn by this stand-in. */
    open fun enableZoomer(enable: Boolean) {}

    override fun clear() { items.clear(); redoItems.clear(); refresh() }

    override fun save() {
        val result = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        // No selection frame in the saved picture.
        val selected = items.filterIsInstance<IDoodleSelectableItem>().filter { it.isSelected }
        selected.forEach { it.isSelected = false }
        drawPicture(Canvas(result))
        selected.forEach { it.isSelected = true }
        listener.onSaved(this, result, Runnable { refresh() })
    }

    override fun addItem(item: IDoodleItem?) {
        if (item != null && item !in items) { items.add(item); redoItems.clear(); refresh() }
    }

    override fun removeItem(item: IDoodleItem?) { if (items.remove(item)) refresh() }
    override fun topItem(item: IDoodleItem?) { if (item != null && items.remove(item)) { items.add(item); refresh() } }
    override fun bottomItem(item: IDoodleItem?) { if (item != null && items.remove(item)) { items.add(0, item); refresh() } }

    override fun undo(): Boolean {
        if (items.isEmpty()) return false
        redoItems.add(items.removeAt(items.size - 1))
        refresh()
        return true
    }

    override fun redo(step: Int): Boolean {
        var done = 0
        while (done < step && redoItems.isNotEmpty()) { items.add(redoItems.removeAt(redoItems.size - 1)); done++ }
        refresh()
        return done > 0
    }

    override fun getRedoItemCount() = redoItems.size

    /** The items, bottom first (for picking the one under a tap). */
    fun getAllItem(): List<IDoodleItem> = items

    override fun refresh() = invalidate()

    override fun setDoodleMinScale(minScale: Float) { this.minScale = minScale; setDoodleScale(doodleScale, width / 2f, height / 2f) }
    override fun setDoodleMaxScale(maxScale: Float) { this.maxScale = maxScale; setDoodleScale(doodleScale, width / 2f, height / 2f) }

    /** Zooms to [scale] keeping the picture point under the view point (pivotX, pivotY) in place. */
    fun setDoodleScale(scale: Float, pivotX: Float, pivotY: Float) {
        val x = toX(pivotX)
        val y = toY(pivotY)
        doodleScale = scale.coerceIn(minScale, maxScale)
        // Keep the picture point (x, y) under the pivot.
        doodleTranslationX = pivotX - x * allScale() - centreX()
        doodleTranslationY = pivotY - y * allScale() - centreY()
        refresh()
    }

    fun setDoodleTranslation(transX: Float, transY: Float) { doodleTranslationX = transX; doodleTranslationY = transY; refresh() }

    private fun allScale() = centerScale * doodleScale
    private fun centreX() = (width - bitmap.width * allScale()) / 2
    private fun centreY() = (height - bitmap.height * allScale()) / 2
    private fun transX() = centreX() + doodleTranslationX
    private fun transY() = centreY() + doodleTranslationY

    /** View x (touch) to bitmap x. */
    fun toX(touchX: Float) = (touchX - transX()) / allScale()
    fun toY(touchY: Float) = (touchY - transY()) / allScale()

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        centerScale = minOf(w.toFloat() / bitmap.width, h.toFloat() / bitmap.height)
        if (!ready && w > 0 && h > 0) { ready = true; listener.onReady(this) }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.save()
        canvas.translate(transX(), transY())
        canvas.scale(allScale(), allScale())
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
        touchDetector?.onTouchEvent(event) ?: super.onTouchEvent(event)
}
