/*
 * Carries one correction record between Android components through Parcelable. The secondary
 * constructor reads fields back in exactly the order writeToParcel writes them, and CREATOR lets
 * the platform rebuild instances from a Parcel.
 */
package com.normelia.module_classes.model

import android.os.Parcel
import android.os.Parcelable
import com.normelia.module.common.model.FileUrl

data class CorrectModel(
    var acctGuid: String = "",
    var comment: String = "",
    var correctTime: String = "",
    var fileUrls: List<FileUrl> = emptyList(),
    var audioUrls: List<FileUrl> = emptyList(),
    var grade: Int = 0,
    var homeWorkId: Int = 0,
    var id: Long = 0,
    var isExcellent: Int = 0,
    var isPrivateComment: Int = 0,
    var teacherGuid: String = "",
    var teacherName: String = ""
) : Parcelable {
    /**
     * Reads must match writeToParcel's order field by field; each !! throws if a string or list
     * comes back null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.createTypedArrayList(FileUrl.CREATOR)!!,
        parcel.createTypedArrayList(FileUrl.CREATOR)!!,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readLong(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!
    ) {
    }

    /**
     * Both lists go through writeTypedList, so each FileUrl is flattened by its own Parcelable
     * implementation.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(acctGuid)
        parcel.writeString(comment)
        parcel.writeString(correctTime)
        parcel.writeTypedList(fileUrls)
        parcel.writeTypedList(audioUrls)
        parcel.writeInt(grade)
        parcel.writeInt(homeWorkId)
        parcel.writeLong(id)
        parcel.writeInt(isExcellent)
        parcel.writeInt(isPrivateComment)
        parcel.writeString(teacherGuid)
        parcel.writeString(teacherName)
    }

    /**
     * Zero signals no special contents such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CorrectModel> {
        override fun createFromParcel(parcel: Parcel): CorrectModel {
            return CorrectModel(parcel)
        }

        /**
         * Returns an array of nulls for the platform to fill.
         */
        override fun newArray(size: Int): Array<CorrectModel?> {
            return arrayOfNulls(size)
        }
    }


}
