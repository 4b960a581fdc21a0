/*
 * Loads a Typeface from the application's SentyGoldenBell.ttf asset, creating a new one on each
 * call.
 */
package com.normelia.module.common.widget.textView

import android.graphics.Typeface
import android.widget.TextView

import com.normelia.module.common.base.BaseApplication

/**
 * TextView的扩展方法
 * */

fun TextView.getSentyGoldenBellFont(): Typeface {
    return Typeface.createFromAsset(BaseApplication.sInstance.assets, "SentyGoldenBell.ttf")
}
