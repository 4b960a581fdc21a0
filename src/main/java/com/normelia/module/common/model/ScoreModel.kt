/*
 * Moves one score record's class, teacher, subject and count fields between Android components
 * through a Parcel. The Parcel is read back by position, so writeToParcel and the Parcel
 * constructor must handle all eleven fields in the same order and types. CREATOR is what the
 * platform calls to rebuild single instances and arrays.
 */
package com.normelia.module.common.model

import android.os.Parcel
import android.os.Parcelable

data class ScoreModel(
    var classGuid: String = "",
    var className: String = "",
    var gmtCreate: String = "",
    var id: Long = 0L,
    var subjectName: String = "",
    var teacherGuid: String = "",
    var teacherName: String = "",
    var name: String = "",
    var totalCount: Int = 0,
    var readCount: Int = 0,
    var studentGuid: String = "") : Parcelable {
    /**
     * Writes in declaration order; a new field needs a write here and a read at the same position
     * in the Parcel constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(classGuid)
        parcel.writeString(className)
        parcel.writeString(gmtCreate)
        parcel.writeLong(id)
        parcel.writeString(subjectName)
        parcel.writeString(teacherGuid)
        parcel.writeString(teacherName)
        parcel.writeString(name)
        parcel.writeInt(totalCount)
        parcel.writeInt(readCount)
        parcel.writeString(studentGuid)
    }

    /**
     * Zero: no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ScoreModel> {
        override fun createFromParcel(parcel: Parcel): ScoreModel {
            return ScoreModel(parcel)
        }

        override fun newArray(size: Int): Array<ScoreModel?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Reads in exactly the write order: id is the fourth value and is read as a Long, so any shift
     * would misassign every later field.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readLong(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()
    ) {
    }

}
