package com.normelia.module.common.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File
import java.io.FileOutputStream

object BitmapUtils {
    private const val MAX_SIDE = 1280

    /**
     * Decodes the image at path, scaled down so that its longer side is at most 1280 pixels.
     */
    fun getImage(path: String): Bitmap? {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, bounds)
        var sampleSize = 1
        while (maxOf(bounds.outWidth, bounds.outHeight) / sampleSize > MAX_SIDE) sampleSize *= 2
        return BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sampleSize })
    }

    /**
     * Saves the bitmap as a JPEG in the app's file folder; null when there is nothing to save.
     */
    fun saveBitmap(bitmap: Bitmap?): String? {
        bitmap ?: return null
        val file = File(CommUtils.getFileRootDirectory(), "${System.currentTimeMillis()}.jpg")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 80, it) }
        return file.absolutePath
    }
}
