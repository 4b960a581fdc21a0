// Stands in for the app's own loading button (the login screen's), missing from the first commit: written from its callers.
package com.normelia.module.common.widget

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import com.normelia.module.common.utils.ScreenUtil
import com.normelia.module.common.widget.kprogresshud.LoadingView

/**
 * A rounded button filled with [setBgColor] that shows a label or, while loading ([startAnim]), a
 * spinner in its place, and takes no clicks until [stopAnim] or [onLoadFailed] bring the label back.
 * The label keeps the colour of [setTextColor] unless that would hardly show on the fill (the same
 * colour, say): then it is drawn white (black on a light fill).
 */
class LoadingButton @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val label = TextView(context).apply {
        gravity = Gravity.CENTER
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
        typeface = Typeface.DEFAULT_BOLD
    }
    /** The HUD's spinner, in the label's colour; attached (and so turning) only while loading. */
    private val spinner = LoadingView(context)
    private val spinnerPaint = Paint()
    private val fill = GradientDrawable().apply {
        cornerRadius = ScreenUtil.dp2px(24f).toFloat()
    }
    private var textColor = Color.WHITE
    private var bgColor = Color.BLACK

    init {
        minimumHeight = ScreenUtil.dp2px(48f)
        isClickable = true
        isFocusable = true
        background = fill
        addView(label, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        applyColors()
    }

    fun setButtonText(text: String) {
        label.text = text
    }

    fun setTextColor(color: Int) {
        textColor = color
        applyColors()
    }

    fun setBgColor(color: Int) {
        bgColor = color
        applyColors()
    }

    /** Shows the loading state: the spinner instead of the label. */
    fun startAnim() {
        label.visibility = INVISIBLE
        if (spinner.parent == null) {
            val size = ScreenUtil.dp2px(28f)
            addView(spinner, LayoutParams(size, size, Gravity.CENTER))
        }
        isEnabled = false
    }

    /** Ends the loading state. */
    fun stopAnim() {
        removeView(spinner)
        label.visibility = VISIBLE
        isEnabled = true
    }

    /** Back to the label after a failed load, on the activity's UI thread. */
    fun onLoadFailed(activity: Activity) {
        activity.runOnUiThread { stopAnim() }
    }

    private fun applyColors() {
        fill.setColor(bgColor)
        val opaqueFill = ColorUtils.setAlphaComponent(bgColor, 0xFF)
        val shown = when {
            ColorUtils.calculateContrast(ColorUtils.setAlphaComponent(textColor, 0xFF), opaqueFill) >= MIN_CONTRAST -> textColor
            ColorUtils.calculateContrast(Color.WHITE, opaqueFill) >= MIN_CONTRAST -> Color.WHITE
            else -> Color.BLACK
        }
        label.setTextColor(shown)
        spinnerPaint.colorFilter = PorterDuffColorFilter(shown, PorterDuff.Mode.SRC_IN)
        spinner.setLayerType(LAYER_TYPE_HARDWARE, spinnerPaint)
    }

    private companion object {
        /** What large bold text needs to read well (WCAG's 3:1). */
        const val MIN_CONTRAST = 3.0
    }
}
