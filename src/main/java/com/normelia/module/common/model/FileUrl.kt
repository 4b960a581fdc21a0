/*
 * Carries one attachment's fields across a Parcel, so it can travel in Intents and Bundles.
 */
package com.normelia.module.common.model

import android.os.Parcel
import android.os.Parcelable

/**
 * One attachment: url is where the server serves it, localPath the file it was uploaded from.
 */
data class FileUrl(
        var fileGuid: String = "",
        var fileType: String = "",
        var name: String = "",
        var url: String = "",
        var localPath: String = "",
        var firstImage: String = "",
        var audioDuration: Long = 0L
) : Parcelable {
    /**
     * Reads six strings and then a long, in the same order writeToParcel writes them; since the
     * properties are non-null, no string read back is null.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readLong())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(fileGuid)
        parcel.writeString(fileType)
        parcel.writeString(name)
        parcel.writeString(url)
        parcel.writeString(localPath)
        parcel.writeString(firstImage)
        parcel.writeLong(audioDuration)
    }

    /**
     * 0: no file descriptors inside.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so that the companion becomes the static CREATOR field that Parcel looks up.
     */
    companion object CREATOR : Parcelable.Creator<FileUrl> {
        override fun createFromParcel(parcel: Parcel): FileUrl {
            return FileUrl(parcel)
        }

        override fun newArray(size: Int): Array<FileUrl?> {
            return arrayOfNulls(size)
        }
    }
}
