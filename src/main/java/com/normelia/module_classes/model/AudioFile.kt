/*
 * Carries a voice message's audio file across Android components as a Parcelable. path points to
 * the local recording when one is set, otherwise to a file under the common root directory named
 * by md5Name, so each url maps to one cached file name.
 */
package com.normelia.module_classes.model

import android.os.Parcel
import android.os.Parcelable
import com.blankj.utilcode.util.EncryptUtils
import com.normelia.module.common.utils.CommUtils

/**
 * 语音消息model
 * url - 音频的网络地址
 * realPath - 录音本地地址
 */data class AudioFile(
        var fileGuid: String = "",
        var name: String = "",
        var url: String = "",
        var duration: Long = 0L,
        var realPath: String = ""
) : Parcelable {

    /**
     * Reads fields in the exact order writeToParcel writes them; a null string fails the !! check.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readLong(),
            parcel.readString()!!) {
    }

    val path: String
        get() = if (!realPath.isNullOrBlank()) realPath else CommUtils.getFileRootDirectory() + md5Name

    val extension: String
        get() {
            // Uses name for the extension, falling back to url when name is blank.
            val extensionName = CommUtils.getExtensionName(if (!name.isNullOrBlank()) name else url)
            return extensionName ?: ""
        }

    val md5Name: String
        @JvmName("getMD5Name")
        get() = "${EncryptUtils.encryptMD5ToString(url)}.$extension"

    fun isTheSame(audioFile: AudioFile): Boolean {
        // Only fileGuid is compared, so two files with empty guids count as the same.
        return fileGuid == audioFile.fileGuid
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(fileGuid)
        parcel.writeString(name)
        parcel.writeString(url)
        parcel.writeLong(duration)
        parcel.writeString(realPath)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AudioFile> {
        override fun createFromParcel(parcel: Parcel): AudioFile {
            return AudioFile(parcel)
        }

        override fun newArray(size: Int): Array<AudioFile?> {
            return arrayOfNulls(size)
        }
    }
}
