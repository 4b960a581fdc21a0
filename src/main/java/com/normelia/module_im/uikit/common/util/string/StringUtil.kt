package com.normelia.module_im.uikit.common.util.string

import java.util.UUID

/**
 * The 36 characters are 32 hex digits and four dashes.
 */
object StringUtil {
    /** A random UUID in its 36-character form. */
    @JvmStatic
    fun get36UUID(): String = UUID.randomUUID().toString()
}
