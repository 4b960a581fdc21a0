/*
 * Holds one homework record (text, attachment lists, recipients, counts and times) and lets
 * Android pass it between components as a Parcel. writeToParcel flattens the fields in a fixed
 * order. The secondary constructor, reached through CREATOR.createFromParcel, reads them back in
 * that same order, so the two sequences must stay aligned field by field.
 */
package com.normelia.module.common.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Every property has a default, so an instance can be built with no arguments and filled in later
 * through the var setters.
 */
data class HomeworkModel(
        var className: String = "",
        var content: String = "",
        var fileUrls: List<FileUrl> = emptyList(),
        var audioUrls: List<FileUrl> = emptyList(),
        var id: Long = 0L,
        var isOnline: Int = 0,
        var sendObject: String = "",
        var sendTime: String = "",
        var subject: String = "",
        var submitCount: Int = 0,
        var teacherName: String = "",
        var title: String = "",
        var totalCount: Int = 0,
        var isOperation: Boolean = false,
        var isSelectParents: Int = 0,
        var isSelectStudents: Int = 0,
        var parentGuids: List<String> = emptyList(),
        var studentGuids: List<String> = emptyList(),
        var goodHomeWorkCount: Int = 0,
        var submit: Boolean = false,
        var startTime: String = "",
        var endTime: String = "",
        var subjectId: Long = 0
) : Parcelable {
    /**
     * Each read must match the type and position of the matching write in writeToParcel, or later
     * fields get the wrong bytes. The !! calls throw if a string or list comes back null.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.createTypedArrayList(FileUrl.CREATOR)!!,
            parcel.createTypedArrayList(FileUrl.CREATOR)!!,
            parcel.readLong(),
            parcel.readInt(),
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readByte() != 0.toByte(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.createStringArrayList()!!,
            parcel.createStringArrayList()!!,
            parcel.readInt(),
            parcel.readByte() != 0.toByte(),
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readLong()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(className)
        parcel.writeString(content)
        parcel.writeTypedList(fileUrls)
        parcel.writeTypedList(audioUrls)
        parcel.writeLong(id)
        parcel.writeInt(isOnline)
        parcel.writeString(sendObject)
        parcel.writeString(sendTime)
        parcel.writeString(subject)
        parcel.writeInt(submitCount)
        parcel.writeString(teacherName)
        parcel.writeString(title)
        parcel.writeInt(totalCount)
        // A Boolean is sent as one byte, 1 or 0. The constructor treats any non-zero byte as true.
        parcel.writeByte(if (isOperation) 1 else 0)
        parcel.writeInt(isSelectParents)
        parcel.writeInt(isSelectStudents)
        parcel.writeStringList(parentGuids)
        parcel.writeStringList(studentGuids)
        parcel.writeInt(goodHomeWorkCount)
        parcel.writeByte(if (submit) 1 else 0)
        parcel.writeString(startTime)
        parcel.writeString(endTime)
        parcel.writeLong(subjectId)
    }

    /**
     * Zero means the parcel carries no file descriptors or other special objects.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up a static field named CREATOR to rebuild the object, so this companion must
     * keep that name.
     */
    companion object CREATOR : Parcelable.Creator<HomeworkModel> {
        override fun createFromParcel(parcel: Parcel): HomeworkModel {
            return HomeworkModel(parcel)
        }

        /**
         * The framework fills these null slots itself after allocation.
         */
        override fun newArray(size: Int): Array<HomeworkModel?> {
            return arrayOfNulls(size)
        }
    }
}
