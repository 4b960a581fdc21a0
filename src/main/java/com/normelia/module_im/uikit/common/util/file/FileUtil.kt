package com.normelia.module_im.uikit.common.util.file

/**
 * File name helpers.
 */
object FileUtil {
    /** The text after the last dot of the name ("" when there is none). */
    @JvmStatic
    fun getExtensionName(filename: String): String {
        val dot = filename.lastIndexOf('.')
        // "a.tar.gz" gives "gz". A trailing dot, as in "a.", and no dot at all both give "".
        return if (dot >= 0 && dot < filename.length - 1) filename.substring(dot + 1) else ""
    }
}
