// Stand-in for Androids (cn.forward.androids), not served: only the members this app calls.
package cn.forward.androids.utils

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import java.io.File

object ImageUtils {
    /**
     * Registers the image file at [path] in the media store (gallery). Best effort: returns its
     * content URI, or null when there is no resolver or the store refuses it.
     */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun addImage(cr: ContentResolver?, path: String): Uri? {
        cr ?: return null
        val file = File(path)
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.TITLE, file.nameWithoutExtension)
            put(MediaStore.Images.Media.DISPLAY_NAME, file.name)
            put(MediaStore.Images.Media.MIME_TYPE,
                MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.lowercase()) ?: "image/jpeg")
            put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis())
            put(MediaStore.Images.Media.DATA, file.absolutePath)
        }
        return try { cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) } catch (e: Exception) { null }
    }

    /**
     * Decodes the image at [path], halved until it is no larger than the screen of [context] (when
     * there is one); null when the file is not an image.
     */
    @JvmStatic
    fun createBitmapFromPath(path: String, context: Context?): Bitmap? {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, bounds)
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null
        val metrics = context?.resources?.displayMetrics
        val maxSide = metrics?.let { maxOf(it.widthPixels, it.heightPixels) } ?: Int.MAX_VALUE
        var sampleSize = 1
        while (maxOf(bounds.outWidth, bounds.outHeight) / (sampleSize * 2) >= maxSide) sampleSize *= 2
        return BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sampleSize })
    }
}
