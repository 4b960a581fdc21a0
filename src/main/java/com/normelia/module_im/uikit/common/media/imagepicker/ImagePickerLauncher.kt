/*
 * pickImage starts ImagePickerActivity with the title string. That activity opens the system
 * chooser for one openable image, copies the picked content into a new file under the app's file
 * root, and answers with it as a one-item list under ImageTakeActivity's result key. A cancel or
 * an answer with no uri finishes with no result set, which the caller sees as RESULT_CANCELED.
 */
package com.normelia.module_im.uikit.common.media.imagepicker

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.webkit.MimeTypeMap
import androidx.annotation.StringRes
import com.normelia.module.common.utils.CommUtils
import com.normelia.module_im.uikit.common.media.imagepicker.ui.ImageTakeActivity
import com.normelia.module_im.uikit.common.media.model.GLImage
import java.io.File

/**
 * Opens the image picker; the caller's onActivityResult(requestCode) gets the picked image as an
 * ArrayList<GLImage> under "extra_result_items".
 */
object ImagePickerLauncher {
    fun pickImage(activity: Activity, requestCode: Int, @StringRes titleId: Int) {
        activity.startActivityForResult(Intent(activity, ImagePickerActivity::class.java)
                .putExtra(Intent.EXTRA_TITLE, activity.getString(titleId)), requestCode)
    }
}

/**
 * Asks the system for one image and answers with a copy of it in the app's files.
 */
class ImagePickerActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs only on first creation, so a recreated activity does not open a second
        // chooser.
        if (savedInstanceState == null) {
            val pick = Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE)
            startActivityForResult(Intent.createChooser(pick, intent.getStringExtra(Intent.EXTRA_TITLE)), 0)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val uri = data?.data
        if (resultCode == RESULT_OK && uri != null) {
            // The extension comes from the content's MIME type, e.g. image/png gives png; it is
            // jpg when the type is unknown.
            val suffix = MimeTypeMap.getSingleton().getExtensionFromMimeType(contentResolver.getType(uri)) ?: "jpg"
            // The file is named by the current time in milliseconds plus that extension.
            val file = File(CommUtils.getFileRootDirectory(), "${System.currentTimeMillis()}.$suffix")
            contentResolver.openInputStream(uri)?.use { input -> file.outputStream().use { input.copyTo(it) } }
            setResult(RESULT_OK, Intent().putExtra(ImageTakeActivity.EXTRA_RESULT_ITEMS, arrayListOf(GLImage(file.path))))
        }
        finish()
    }
}
