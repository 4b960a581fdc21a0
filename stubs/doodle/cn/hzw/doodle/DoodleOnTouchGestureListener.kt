// Stand-in for Doodle (cn.hzw.doodle), not served: only the members this app calls.
package cn.hzw.doodle

import cn.hzw.doodle.core.IDoodle
import cn.hzw.doodle.core.IDoodleSelectableItem

/**
 * Gestures from [DoodleTouchDetector], in view coordinates. A drag draws a stroke with the doodle's
 * pen, shape, colour and size, moves the selected item, or (edit mode, nothing selected) moves the
 * picture; a tap draws a dot, or with the text pen / in edit mode selects the item under it, clears the
 * selection, or asks [selectionListener] to create a text there (picture coordinates). Two fingers zoom.
 */
open class DoodleOnTouchGestureListener(private val doodle: DoodleView, private val selectionListener: ISelectionListener?) {
    interface ISelectionListener {
        fun onSelectedItem(doodle: IDoodle?, selectableItem: IDoodleSelectableItem?, selected: Boolean)
        fun onCreateSelectableItem(doodle: IDoodle?, x: Float, y: Float)
    }

    private var supportScaleItem = false
    private var current: DoodlePath? = null
    private var dragging: IDoodleSelectableItem? = null
    private var panning = false
    private var lastX = 0f
    private var lastY = 0f

    /** The item being edited; setting it tells [selectionListener] of the old one's deselection first. */
    var selectedItem: IDoodleSelectableItem? = null
        set(value) {
            val old = field
            if (old === value) return
            field = value
            if (old != null) {
                old.isSelected = false
                selectionListener?.onSelectedItem(doodle, old, false)
            }
            if (value != null) {
                value.isSelected = true
                selectionListener?.onSelectedItem(doodle, value, true)
            }
            doodle.refresh()
        }

    /** Whether two fingers scale the selected item instead of the picture. */
    open fun setSupportScaleItem(supportScaleItem: Boolean) {
        this.supportScaleItem = supportScaleItem
    }

    /** Back to the picture fitted and centred. */
    fun center() {
        doodle.setDoodleScale(1f, doodle.width / 2f, doodle.height / 2f)
        doodle.setDoodleTranslation(0f, 0f)
    }

    private fun selecting() = doodle.isEditMode || doodle.pen == DoodlePen.TEXT

    open fun onScrollBegin(x: Float, y: Float) {
        lastX = x
        lastY = y
        when {
            selectedItem != null -> dragging = selectedItem
            doodle.isEditMode -> panning = true
            doodle.pen == DoodlePen.TEXT -> Unit
            else -> {
                current = DoodlePath(doodle, doodle.pen, doodle.shape, doodle.color, doodle.size, doodle.toX(x), doodle.toY(y))
                doodle.addItem(current)
            }
        }
    }

    open fun onScroll(x: Float, y: Float) {
        dragging?.translate(doodle.toX(x) - doodle.toX(lastX), doodle.toY(y) - doodle.toY(lastY))
        if (panning) doodle.setDoodleTranslation(doodle.doodleTranslationX + x - lastX, doodle.doodleTranslationY + y - lastY)
        current?.let { it.lineTo(doodle.toX(x), doodle.toY(y)); doodle.refresh() }
        lastX = x
        lastY = y
    }

    open fun onScrollEnd(x: Float, y: Float) {
        onScroll(x, y)
        current = null
        dragging = null
        panning = false
    }

    open fun onSingleTapUp(x: Float, y: Float) {
        if (!selecting()) {
            onScrollBegin(x, y)
            onScrollEnd(x, y)
            return
        }
        val px = doodle.toX(x)
        val py = doodle.toY(y)
        val hit = doodle.getAllItem().asReversed().firstOrNull { it is IDoodleSelectableItem && it.contains(px, py) }
        when {
            hit != null -> selectedItem = hit as IDoodleSelectableItem
            selectedItem != null -> selectedItem = null
            doodle.pen == DoodlePen.TEXT -> selectionListener?.onCreateSelectableItem(doodle, px, py)
        }
    }

    /** Two fingers: [factor] times the zoom around (focusX, focusY), or the selected item's size. */
    open fun onScale(focusX: Float, focusY: Float, factor: Float) {
        val item = selectedItem
        if (supportScaleItem && item != null) item.setSize(item.getSize() * factor)
        else doodle.setDoodleScale(doodle.doodleScale * factor, focusX, focusY)
    }
}
