// Stand-in for the NIM SDK's ImageAttachment: a picture file.
package com.netease.nimlib.sdk.msg.attachment

import java.io.File

open class ImageAttachment() : FileAttachment() {
    constructor(file: File, displayName: String?) : this() {
        copyFrom(FileAttachment(file, displayName))
    }
}

internal fun FileAttachment.copyFrom(other: FileAttachment) {
    path = other.path
    url = other.url
    displayName = other.displayName
}
