// Stands in for the app's own clearable text field, missing from the first commit: written from its callers.
package com.normelia.module.common.widget

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat

/**
 * A text field that shows a clear icon at its end while it has focus and text; tapping the icon
 * empties it.
 */
class ClearEditText @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    private val clearIcon = ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel)!!
            .apply { setBounds(0, 0, intrinsicWidth / 2, intrinsicHeight / 2) }

    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        if (isFocused) showClearIcon()   // also called while the super constructor runs
    }

    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
        showClearIcon()
    }

    private fun showClearIcon() {
        val drawables = compoundDrawablesRelative
        val end = if (isFocused && !text.isNullOrEmpty()) clearIcon else null
        setCompoundDrawablesRelative(drawables[0], drawables[1], end, drawables[3])
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP && compoundDrawablesRelative[2] != null &&
                event.x >= width - totalPaddingEnd) {
            text?.clear()
            return true
        }
        return super.onTouchEvent(event)
    }
}
