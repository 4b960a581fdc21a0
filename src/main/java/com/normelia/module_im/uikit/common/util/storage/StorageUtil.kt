package com.normelia.module_im.uikit.common.util.storage

import android.content.Context
import android.os.Environment
import android.widget.Toast
import com.normelia.module.common.base.BaseApplication
import java.io.File

/**
 * Where the app writes its files: its own folder on external storage (internal storage when there
 * is none), one sub-folder per StorageType.
 */
object StorageUtil {
    @JvmStatic
    fun isExternalStorageExist(): Boolean = Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED

    private fun directory(context: Context, type: StorageType): File =
            File(context.getExternalFilesDir(null) ?: context.filesDir, type.storageDirectoryName).apply { mkdirs() }

    /** Whether the folder of type has its minimum free space; if not and showTip, says so. */
    @JvmStatic
    fun hasEnoughSpaceForWrite(context: Context?, type: StorageType, showTip: Boolean): Boolean {
        context ?: return false
        // usableSpace is that of the volume holding the folder. A video, for example, needs at
        // least 50 MiB free there.
        val enough = directory(context, type).usableSpace >= type.storageMinSize
        if (!enough && showTip) {
            Toast.makeText(context, "存储空间不足", Toast.LENGTH_SHORT).show()
        }
        return enough
    }

    /** The path of fileName in the folder of type. */
    @JvmStatic
    fun getWritePath(context: Context?, fileName: String, type: StorageType): String =
            File(directory(context!!, type), fileName).path

    /** The path of fileName in the folder of type, in the app's storage. */
    @JvmStatic
    fun getWritePath(fileName: String, type: StorageType): String = getWritePath(BaseApplication.context, fileName, type)
}
