package com.normelia.module.common.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Date helpers for the server's date strings ("yyyy-MM-dd HH:mm:ss", or a prefix of it).
 */
object TimeUtil {

    private const val FULL = "yyyy-MM-dd HH:mm:ss"
    private val WEEK = arrayOf("星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六")

    private fun format(pattern: String, date: Date): String = SimpleDateFormat(pattern, Locale.CHINA).format(date)

    private fun parse(pattern: String, text: String): Date = SimpleDateFormat(pattern, Locale.CHINA).parse(text)!!

    /** Parses a server date string, whatever of its parts it holds; null or unreadable → null. */
    private fun parseServer(text: String?): Date? {
        if (text.isNullOrBlank()) return null
        for (pattern in arrayOf(FULL, "yyyy-MM-dd HH:mm", "yyyy-MM-dd")) {
            if (text.trim().length >= pattern.length) {
                runCatching { return parse(pattern, text.trim().substring(0, pattern.length)) }
            }
        }
        return null
    }

    private fun reformat(text: String?, pattern: String): String = parseServer(text)?.let { format(pattern, it) } ?: ""

    fun getDateFromFormatString(text: String): Date = parse("yyyy-MM-dd", text)

    fun getDateFromYMDHM(text: String): Date = parse("yyyy-MM-dd HH:mm", text)

    fun getFormatDatetime(date: Date): String = format("yyyy-MM-dd", date)

    fun getYMDHMDatetime(date: Date?): String = format("yyyy-MM-dd HH:mm", date ?: Date())

    fun getNowDateForYMDHM(): String = getYMDHMDatetime(Date())

    fun getNowDate(): String = format("yyyy-MM-dd", Date())

    fun getMMddForDate(date: Date): String = format("MM月dd日", date)

    fun getYMDForString(text: String?): String = reformat(text, "yyyy-MM-dd")

    fun getMMddForString(text: String?): String = reformat(text, "MM-dd")

    fun getHHmmForString(text: String?): String = reformat(text, "HH:mm")

    fun getMMddHHmmForString(text: String?): String = reformat(text, "MM-dd HH:mm")

    fun getDayFromString(text: String?): String = reformat(text, "dd")

    fun getMonthFromString(text: String?): String = reformat(text, "M月")

    fun getWeekOfString(text: String?): String = parseServer(text)?.let {
        WEEK[Calendar.getInstance().apply { time = it }.get(Calendar.DAY_OF_WEEK) - 1]
    } ?: ""

    fun getSecondsByMilliseconds(milliseconds: Long): Long = Math.round(milliseconds / 1000.0)
}
