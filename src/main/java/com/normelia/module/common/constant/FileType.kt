/*
 * Defines integer codes for file categories as a source-only IntDef, so lint can flag Int
 * arguments outside the listed set.
 */
package com.normelia.module.common.constant

import androidx.annotation.IntDef

@IntDef(FileType.PICTURE, FileType.DOCUMENT, FileType.VIDEO, FileType.MUSIC, FileType.APPLICATION, FileType.PACKAGE, FileType.OTHER)
@Retention(AnnotationRetention.SOURCE)
annotation class FileType {
    companion object {
        const val PICTURE = 1
        const val DOCUMENT = 2
        const val VIDEO = 3
        const val MUSIC = 4
        const val APPLICATION = 5
        const val PACKAGE = 6
        const val OTHER = 10
    }
}
