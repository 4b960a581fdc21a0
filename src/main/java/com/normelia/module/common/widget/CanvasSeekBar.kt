package com.normelia.module.common.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatSeekBar

/**
 * The pen-size bar of the image editor: a SeekBar whose progress is the pen size.
 */
class CanvasSeekBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatSeekBar(context, attrs)
