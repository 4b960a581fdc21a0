/*
 * Carries a notice, with its attachments and its chosen parent and student guids, across a Parcel;
 * the constructor and writeToParcel must walk the fields in the same order.
 */
package com.normelia.module.common.model

import android.os.Parcel
import android.os.Parcelable

/**
 * A notice as the notice lists show it; state is a NotifyConfirmState value.
 */
data class NotifyModel(
        var id: Long = 0L,
        var title: String = "",
        var content: String = "",
        var sendObject: String = "",
        var sendTime: String = "",
        var className: String = "",
        var teacherName: String = "",
        var state: String = "",
        var confirmCount: Int = 0,
        var totalCount: Int = 0,
        var fileUrls: List<FileUrl> = emptyList(),
        var isOperation: Boolean = false,
        var isConfirm: Int = 0,
        var isSelectParents: Int = 0,
        var isSelectStudents: Int = 0,
        var parentGuids: List<String> = emptyList(),
        var studentGuids: List<String> = emptyList()
) : Parcelable {
    /**
     * The order is id, seven strings, the two counts, the attachments, isOperation, three ints,
     * then the parent and student guids; reading out of step would shift every later field.
     */
    constructor(parcel: Parcel) : this(
            parcel.readLong(),
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readInt(),
            parcel.createTypedArrayList(FileUrl.CREATOR)!!,
            parcel.readByte() != 0.toByte(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.createStringArrayList()!!,
            parcel.createStringArrayList()!!)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(title)
        parcel.writeString(content)
        parcel.writeString(sendObject)
        parcel.writeString(sendTime)
        parcel.writeString(className)
        parcel.writeString(teacherName)
        parcel.writeString(state)
        parcel.writeInt(confirmCount)
        parcel.writeInt(totalCount)
        // Written with FileUrl's own writeToParcel and read back through FileUrl.CREATOR.
        parcel.writeTypedList(fileUrls)
        // The boolean goes as a byte, 1 or 0; reading treats any nonzero byte as true.
        parcel.writeByte(if (isOperation) 1 else 0)
        parcel.writeInt(isConfirm)
        parcel.writeInt(isSelectParents)
        parcel.writeInt(isSelectStudents)
        // String lists are written with their length, so an empty list comes back empty rather
        // than null.
        parcel.writeStringList(parentGuids)
        parcel.writeStringList(studentGuids)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so that Android finds it as the static field it needs to rebuild the model.
     */
    companion object CREATOR : Parcelable.Creator<NotifyModel> {
        override fun createFromParcel(parcel: Parcel): NotifyModel {
            return NotifyModel(parcel)
        }

        override fun newArray(size: Int): Array<NotifyModel?> {
            return arrayOfNulls(size)
        }
    }
}
