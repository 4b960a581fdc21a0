package com.normelia.module.common.utils

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Environment
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import java.io.File
import java.io.FileOutputStream

object BitmapUtils {
    private const val MAX_SIDE = 1280

    /**
     * Decodes the image at path, scaled down so that its longer side is at most 1280 pixels.
     */
    fun getImage(path: String): Bitmap? {
        // Only the size is read here; no pixels are allocated.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, bounds)
        var sampleSize = 1
        // A 4000×3000 image gives 4000/2 = 2000, which is too big, then 4000/4 = 1000, so the
        // sample is 4 and the result 1000×750. For an unreadable file the sizes are -1, the loop
        // does not run, and decodeFile returns null.
        while (maxOf(bounds.outWidth, bounds.outHeight) / sampleSize > MAX_SIDE) sampleSize *= 2
        return BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sampleSize })
    }

    /**
     * Saves the bitmap as a JPEG in the app's file folder; null when there is nothing to save.
     */
    fun saveBitmap(bitmap: Bitmap?): String? {
        bitmap ?: return null
        // The name is the current milliseconds, so two saves in the same millisecond write the
        // same file.
        val file = File(CommUtils.getFileRootDirectory(), "${System.currentTimeMillis()}.jpg")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 80, it) }
        return file.absolutePath
    }

    /**
     * Copies the image file into the gallery (Pictures); false when the file or the store fails.
     */
    fun saveImageFile(context: Context, file: File): Boolean {
        if (!file.isFile) return false
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, file.name)
            put(MediaStore.Images.Media.MIME_TYPE,
                MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.toLowerCase()) ?: "image/jpeg")
            put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
        }
        return try {
            val uri = context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return false
            val out = context.contentResolver.openOutputStream(uri) ?: return false
            out.use { file.inputStream().use { input -> input.copyTo(it) } }
            true
        } catch (e: Exception) {
            false
        }
    }
}
