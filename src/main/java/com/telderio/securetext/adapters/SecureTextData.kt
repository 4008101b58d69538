/*
 * Carries five nullable strings describing a secure text so they can travel between Android
 * components as a Parcelable. writeToParcel writes the fields in one fixed order and the Parcel
 * constructor reads them back in that same order. Changing the order on one side would shift
 * values into the wrong fields.
 */
package com.telderio.securetext.adapters

import android.os.Parcel
import android.os.Parcelable

data class SecureTextData (
    val name: String?,
    val threadId: String?,
    val subject: String?,
    val message: String?,
    val time: String?
): Parcelable {
    /**
     * Reads name, threadId, subject, message and time, exactly matching the write order below.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(threadId)
        parcel.writeString(subject)
        parcel.writeString(message)
        parcel.writeString(time)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android rebuilds instances through this CREATOR. newArray returns an all-null array of the
     * requested size.
     */
    companion object CREATOR : Parcelable.Creator<SecureTextData> {
        override fun createFromParcel(parcel: Parcel): SecureTextData {
            return SecureTextData(parcel)
        }

        override fun newArray(size: Int): Array<SecureTextData?> {
            return arrayOfNulls(size)
        }
    }
}
