package com.normelia.module_im.uikit.business.contact.core.query

import android.content.Context
import com.orhanobut.logger.Logger
import net.sourceforge.pinyin4j.PinyinHelper
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType

/**
 * Chinese characters to pinyin, for sorting and searching names; pinyin4j does the work.
 */
object PinYin {
    /**
     * Lowercase, no tone marks, and ü written as v, so a character read lǜ gives "lv", as validate
     * checks.
     */
    private val format = HanyuPinyinOutputFormat().apply {
        caseType = HanyuPinyinCaseType.LOWERCASE
        toneType = HanyuPinyinToneType.WITHOUT_TONE
        vCharType = HanyuPinyinVCharType.WITH_V
    }

    /** Loads pinyin4j's table now rather than at the first name. */
    fun init(context: Context) {
        // The result is discarded; the call only makes pinyin4j load its table.
        toPinyin('中')
    }

    /** Whether the table answers as it should; logs when it doesn't. */
    fun validate(): Boolean = (toPinyin('中') == "zhong" && toPinyin('绿') == "lv").also {
        if (!it) Logger.e("PinYin: the pinyin table gives wrong answers")
    }

    /** The capital letter a name sorts under (by the pinyin of a leading hanzi), or "#". */
    fun leadingLetter(name: String): String {
        val c = name.trim().firstOrNull() ?: return "#"
        // ASCII characters are used as they are, and a hanzi by the first letter of its first
        // reading. For example, " bob" gives "B", while "1a" or an empty name gives "#".
        val letter = if (c.code < 128) c else toPinyin(c)?.firstOrNull() ?: return "#"
        return letter.uppercaseChar().takeIf { it in 'A'..'Z' }?.toString() ?: "#"
    }

    /** The pinyin of [name], hanzi by hanzi, other characters as they are: a sort key. */
    fun sortKey(name: String): String = name.map { c -> if (c.code < 128) c.lowercase() else toPinyin(c) ?: c.toString() }.joinToString("")

    private fun toPinyin(c: Char): String? =
            try {
                // A character with several readings takes the first. Both an exception and a
                // missing reading give null.
                PinyinHelper.toHanyuPinyinStringArray(c, format)?.firstOrNull()
            } catch (e: Exception) {
                null
            }
}
