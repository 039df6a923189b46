/*
 * Parcelable pair of optional texts. writeToParcel writes text and then tip, and createFromParcel
 * reads them back in that same order, so the two must change together; a null string comes back as
 * null.
 */
package com.selmemex.mobilesdk.model

import android.os.Parcel
import android.os.Parcelable

data class Description(
    val text: String?,
    val tip: String?
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(text)
        dest.writeString(tip)
    }

    companion object CREATOR : Parcelable.Creator<Description> {
        override fun createFromParcel(parcel: Parcel): Description = Description(parcel.readString(), parcel.readString())

        override fun newArray(size: Int): Array<Description?> = arrayOfNulls(size)
    }
}
