// Stand-in for Androids (cn.forward.androids), not served: only the members this app calls.
package cn.forward.androids.utils

import android.content.ContentResolver
import android.content.ContentValues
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
}
