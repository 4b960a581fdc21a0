/*
 * Holds notification confirmation fields and makes them Parcelable so Android can pass them
 * between components. The parcel constructor must read values in exactly the order writeToParcel
 * writes them, and CREATOR is what Android calls to rebuild instances.
 */
package com.normelia.module.common.model

import android.os.Parcel
import android.os.Parcelable

data class NotifyDetail(
    var acctGuid: String = "",
    var className: String = "",
    var confirmTime: String = "",
    var fileUrl: String = "",
    var isConfirm: Int = 0,
    var name: String = "",
    var notifyId: Int = 0,
    var studentName: String = ""
) : Parcelable {
    /**
     * Reads four strings, an int, a string, an int and a string; changing this order on either
     * side shifts every later value.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readString()
    ) {
    }

    /**
     * Writes fields in declaration order, so a new field must go at the same position here and in
     * the parcel constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(acctGuid)
        parcel.writeString(className)
        parcel.writeString(confirmTime)
        parcel.writeString(fileUrl)
        parcel.writeInt(isConfirm)
        parcel.writeString(name)
        parcel.writeInt(notifyId)
        parcel.writeString(studentName)
    }

    /**
     * Zero means the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR gives the static CREATOR field that Android looks up when
     * unparceling.
     */
    companion object CREATOR : Parcelable.Creator<NotifyDetail> {
        override fun createFromParcel(parcel: Parcel): NotifyDetail {
            return NotifyDetail(parcel)
        }

        override fun newArray(size: Int): Array<NotifyDetail?> {
            return arrayOfNulls(size)
        }
    }
}
