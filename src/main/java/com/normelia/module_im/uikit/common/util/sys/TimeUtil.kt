package com.normelia.module_im.uikit.common.util.sys

/**
 * Time helpers of the UIKit.
 */
object TimeUtil {
    /** Whole seconds, rounded to the nearest. */
    @JvmStatic
    fun getSecondsByMilliseconds(milliseconds: Long): Long = Math.round(milliseconds / 1000.0)
}
