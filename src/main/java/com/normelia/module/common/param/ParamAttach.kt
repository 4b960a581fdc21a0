/*
 * Describes an attachment by display name, remote URL and local path. From these it derives an
 * extension, a cache file name and a file type, and it is Parcelable so it can be passed between
 * Android components.
 */
package com.normelia.module.common.param

import android.os.Parcel
import android.os.Parcelable

import com.blankj.utilcode.util.EncryptUtils
import com.normelia.module.common.utils.CommUtils

data class ParamAttach(var name: String, var url: String, var path: String) : Parcelable {
    /**
     * Reads the three strings in the same order writeToParcel writes them, so changing either
     * order breaks the other.
     */
    constructor(parcel: Parcel) : this(parcel.readString(), parcel.readString(), parcel.readString())

    // 文件后缀名
    fun getExtension() = CommUtils.getExtensionName(if (name.isNotBlank()) name else path) ?: ""

    /**
     * The name is the MD5 hex of url plus the extension, so the same url always maps to the same
     * name, and an empty extension leaves a trailing dot.
     */
    val md5Name get() = "${EncryptUtils.encryptMD5ToString(url)}.${getExtension()}"

    val type get() = CommUtils.extensionNameToFileType(getExtension())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(url)
        parcel.writeString(path)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ParamAttach> {
        override fun createFromParcel(parcel: Parcel): ParamAttach {
            return ParamAttach(parcel)
        }

        override fun newArray(size: Int): Array<ParamAttach?> {
            return arrayOfNulls(size)
        }
    }
}
