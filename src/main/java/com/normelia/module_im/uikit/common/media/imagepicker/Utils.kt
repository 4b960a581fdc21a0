package com.normelia.module_im.uikit.common.media.imagepicker

import android.os.Environment
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Helpers of the image picker and the camera.
 */
object Utils {
    /** Whether external storage is mounted. */
    @JvmStatic
    fun existSDCard(): Boolean = Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED

    /** A new file in [folder] named prefix + time + suffix (the folder is made); null if it can't be. */
    @JvmStatic
    fun createFile(folder: File, prefix: String, suffix: String): File? {
        // Null only when the folder is missing and cannot be made.
        if (!folder.exists() && !folder.mkdirs()) return null
        // The name is prefix + yyyyMMdd_HHmmssSSS + suffix. The file itself is not created.
        val name = prefix + SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.CHINA).format(Date()) + suffix
        return File(folder, name)
    }
}
