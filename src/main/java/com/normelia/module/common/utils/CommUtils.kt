package com.normelia.module.common.utils

import android.app.Activity
import android.app.Application
import android.content.Intent
import androidx.annotation.StringRes
import com.normelia.module.common.constant.FileType
import com.normelia.module.common.param.ParamAttach
import com.normelia.module_im.uikit.common.media.imagepicker.ImagePicker
import com.normelia.module_im.uikit.common.media.imagepicker.option.DefaultImagePickerOption
import com.normelia.module_im.uikit.common.media.imagepicker.ui.ImageTakeActivity
import java.io.File

/**
 * App-wide helpers that need the Application, set by init from BaseApplication.onCreate.
 */
object CommUtils {
    /**
     * Any call before init throws UninitializedPropertyAccessException.
     */
    private lateinit var app: Application

    fun init(application: Application) {
        app = application
    }

    fun getString(@StringRes resId: Int): String = app.getString(resId)

    /**
     * The folder of the app's own files (downloads, recordings, signatures), ending with a
     * separator.
     */
    fun getFileRootDirectory(): String {
        // getExternalFilesDir is null when shared storage is unavailable; internal storage is used
        // then.
        val dir = File(app.getExternalFilesDir(null) ?: app.filesDir, "file")
        // This runs on every call, and its result is ignored because the folder usually exists
        // already.
        dir.mkdirs()
        return dir.absolutePath + File.separator
    }

    /**
     * The text after the last dot of the file name, or null when there is none.
     */
    fun getExtensionName(fileName: String?): String? {
        // Only the last path segment counts: "a.v2/readme" gives null, and "b.tar.gz" gives "gz".
        val name = fileName?.substringAfterLast('/') ?: return null
        val dot = name.lastIndexOf('.')
        // A trailing dot gives null ("notes."), while a leading one counts (".bashrc" gives
        // "bashrc").
        return if (dot >= 0 && dot < name.length - 1) name.substring(dot + 1) else null
    }

    /**
     * Matching ignores case: "JPG" is PICTURE, and "" or anything unlisted is OTHER.
     */
    @FileType
    fun extensionNameToFileType(extensionName: String): Int = when (extensionName.toLowerCase()) {
        "jpg", "jpeg", "png", "gif", "bmp", "webp" -> FileType.PICTURE
        "mp4", "3gp", "avi", "mkv", "mov", "wmv", "flv" -> FileType.VIDEO
        "mp3", "aac", "amr", "wav", "m4a", "ogg" -> FileType.MUSIC
        "doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf", "txt" -> FileType.DOCUMENT
        "apk" -> FileType.APPLICATION
        "zip", "rar", "7z" -> FileType.PACKAGE
        else -> FileType.OTHER
    }

    /**
     * Opens the image picker for up to maxCount images, those in selected already ticked. The whole
     * choice comes back to activity's onActivityResult with request code 233, as paths under
     * "SELECTED_PHOTOS".
     */
    fun onPickPhoto(activity: Activity?, selected: ArrayList<String>, maxCount: Int) {
        activity ?: return
        // The picker option is a shared singleton, set on every launch so that an earlier caller's
        // limits do not carry over.
        ImagePicker.getInstance().option = DefaultImagePickerOption.getInstance()
                .setShowCamera(false).setMultiMode(true).setSelectMax(maxCount)
        // Request code 233 is fixed; the activity's onActivityResult must check for it.
        activity.startActivityForResult(Intent(activity, ImageTakeActivity::class.java)
                .putStringArrayListExtra(ImageTakeActivity.EXTRA_SELECTED_PHOTOS, selected), 233)
    }

    /**
     * Opens the image picker as onPickPhoto does, the choice coming back with [requestCode] (the
     * chat's album action reads videos among the paths as well).
     */
    fun onPickPhotoAndVideo(activity: Activity?, requestCode: Int, selected: ArrayList<String>, maxCount: Int) {
        activity ?: return
        ImagePicker.getInstance().option = DefaultImagePickerOption.getInstance()
                .setShowCamera(false).setMultiMode(true).setSelectMax(maxCount)
        activity.startActivityForResult(Intent(activity, ImageTakeActivity::class.java)
                .putStringArrayListExtra(ImageTakeActivity.EXTRA_SELECTED_PHOTOS, selected), requestCode)
    }

    /**
     * null becomes "", which maps to OTHER, so the result is false.
     */
    fun isVideo(extensionName: String?): Boolean = extensionNameToFileType(extensionName ?: "") == FileType.VIDEO

    /**
     * Whether the attachment was downloaded before: its copy is named by [ParamAttach.md5Name]
     * in the file folder.
     */
    fun isFileExists(paramAttach: ParamAttach): Boolean = File(getFileAbsolutePath(paramAttach)).isFile

    /**
     * The root ends with a separator, so plain concatenation gives a valid path.
     */
    fun getFileAbsolutePath(paramAttach: ParamAttach): String = getFileRootDirectory() + paramAttach.md5Name
}
