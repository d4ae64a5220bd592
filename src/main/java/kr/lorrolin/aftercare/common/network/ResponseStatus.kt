/*
 * Holds a response status with a code, a message and a count, and sends it through an Android
 * Parcel as three fields in a fixed order.
 */
package kr.lorrolin.aftercare.common.network

import android.os.Parcel
import android.os.Parcelable

data class ResponseStatus(
    var code: Int,
    val message: String,
    var count: Int,
) : Parcelable {
    /**
     * Reads code, message and count in the order writeToParcel writes them, and throws if the
     * message in the parcel is null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(code)
        parcel.writeString(message)
        parcel.writeInt(count)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ResponseStatus> {
        override fun createFromParcel(parcel: Parcel): ResponseStatus {
            return ResponseStatus(parcel)
        }

        override fun newArray(size: Int): Array<ResponseStatus?> {
            return arrayOfNulls(size)
        }
    }
}
