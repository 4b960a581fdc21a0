package com.normelia.module_im.uikit.common.util.file

import java.io.File

/**
 * Copies and moves the files that messages carry.
 */
object AttachmentStore {
    /** Copies the file at [from] to [to] (folders made); the bytes copied, -1 on failure. */
    @JvmStatic
    fun copy(from: String, to: String): Long = try {
        val target = File(to)
        target.parentFile?.mkdirs()
        // overwrite = true replaces any existing target. The length returned is the target's once
        // copied.
        File(from).copyTo(target, overwrite = true).length()
    } catch (e: Exception) {
        -1
    }

    /** Moves the file at [from] to [to] (a copy and a delete when renaming fails). */
    @JvmStatic
    fun move(from: String?, to: String): Boolean {
        from ?: return false
        val source = File(from)
        if (!source.exists()) return false
        val target = File(to)
        target.parentFile?.mkdirs()
        // renameTo can fail, for instance across storage volumes. The source is then deleted only
        // after a successful copy.
        if (source.renameTo(target)) return true
        return copy(from, to) >= 0 && source.delete()
    }
}
