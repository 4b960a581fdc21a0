package com.normelia.module_im.uikit.common.util.sys

/**
 * Time helpers of the UIKit.
 */
object TimeUtil {
    /** Whole seconds, rounded to the nearest. */
    @JvmStatic
    fun getSecondsByMilliseconds(milliseconds: Long): Long = Math.round(milliseconds / 1000.0)

    /** Today's time as "HH:mm", an earlier day's as "MM-dd HH:mm" (another year's with it); [abbreviate] drops the time of earlier days. */
    @JvmStatic
    fun getTimeShowString(milliseconds: Long, abbreviate: Boolean): String {
        val then = java.util.Calendar.getInstance().apply { timeInMillis = milliseconds }
        val now = java.util.Calendar.getInstance()
        val sameYear = then.get(java.util.Calendar.YEAR) == now.get(java.util.Calendar.YEAR)
        val day = when {
            // "Today" means the same year and day of year, both in the device's zone.
            sameYear && then.get(java.util.Calendar.DAY_OF_YEAR) == now.get(java.util.Calendar.DAY_OF_YEAR) -> ""
            sameYear -> "MM-dd"
            else -> "yyyy-MM-dd"
        }
        // Today always shows "HH:mm", even with abbreviate. Other days show "MM-dd" or
        // "yyyy-MM-dd", plus " HH:mm" unless abbreviate is set.
        val pattern = if (day.isEmpty()) "HH:mm" else if (abbreviate) day else "$day HH:mm"
        // A new SimpleDateFormat is made on each call, since instances are not thread-safe.
        return java.text.SimpleDateFormat(pattern, java.util.Locale.getDefault()).format(java.util.Date(milliseconds))
    }

    /** The time formatted by [pattern] (java.text.SimpleDateFormat), in the device's zone. */
    @JvmStatic
    fun getDateTimeString(milliseconds: Long, pattern: String): String =
            java.text.SimpleDateFormat(pattern, java.util.Locale.getDefault()).format(java.util.Date(milliseconds))
}
