/*
 * Stands between a caller and the system camera. start opens it with a target path and a quality
 * flag. onCreate asks the camera for a video once. onActivityResult copies the recording into the
 * target file and answers RESULT_OK with that path. It finishes after any result, so a cancelled
 * or empty capture returns without RESULT_OK.
 */
package com.normelia.module_im.uikit.business.session.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import java.io.File

/**
 * Records a video with the system camera and copies it into the file the caller names; answers
 * with that file's path under [EXTRA_DATA_FILE_NAME].
 */
class CaptureVideoActivity : Activity() {

    companion object {
        const val EXTRA_DATA_FILE_NAME = "EXTRA_DATA_FILE_NAME"
        private const val EXTRA_HIGH_QUALITY = "high_quality"
        private const val REQUEST_CAPTURE = 1

        /** highQuality picks the camera's high (true) or low video quality. */
        @JvmStatic
        fun start(activity: Activity?, filePath: String?, highQuality: Boolean, requestCode: Int) {
            // Without an activity, nothing is started.
            activity ?: return
            activity.startActivityForResult(Intent(activity, CaptureVideoActivity::class.java)
                    .putExtra(EXTRA_DATA_FILE_NAME, filePath)
                    .putExtra(EXTRA_HIGH_QUALITY, highQuality), requestCode)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After a recreation the camera request is already pending, so it is sent only on first
        // creation.
        if (savedInstanceState == null) {
            startActivityForResult(Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                    .putExtra(MediaStore.EXTRA_VIDEO_QUALITY,
                            if (intent.getBooleanExtra(EXTRA_HIGH_QUALITY, true)) 1 else 0), REQUEST_CAPTURE)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val uri = data?.data
        if (requestCode == REQUEST_CAPTURE && resultCode == RESULT_OK && uri != null) {
            val file = File(intent.getStringExtra(EXTRA_DATA_FILE_NAME)!!)
            // The parent folders are created first so the file can be opened for writing.
            file.parentFile?.mkdirs()
            // Both streams are closed by use after the copy.
            contentResolver.openInputStream(uri)?.use { input -> file.outputStream().use { input.copyTo(it) } }
            setResult(RESULT_OK, Intent().putExtra(EXTRA_DATA_FILE_NAME, file.path))
        }
        finish()
    }
}
