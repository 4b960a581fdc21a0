// Stand-in for the NIM SDK's DirCacheFileType: the kinds of files the SDK caches.
package com.netease.nimlib.sdk.misc

enum class DirCacheFileType(val dirName: String) {
    AUDIO("audio"),
    THUMB("thumb"),
    IMAGE("image"),
    VIDEO("video"),
    OTHER("file")
}
