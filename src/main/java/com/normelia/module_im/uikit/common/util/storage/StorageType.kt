package com.normelia.module_im.uikit.common.util.storage

/**
 * Kinds of files the app writes: each gets its folder and the free space it needs.
 */
enum class StorageType(val storageDirectoryName: String, val storageMinSize: Long) {
    /**
     * The minimum free bytes: 10 MiB for temporary files, 50 MiB for videos.
     */
    TYPE_TEMP("temp/", 10L * 1024 * 1024),
    TYPE_VIDEO("video/", 50L * 1024 * 1024)
}
