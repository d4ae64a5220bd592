/*
 * Holds a list of file entries that can travel through an Android Parcel or be copied via Gson.
 * The outer parcel form is an entry count followed by each FileInfo in turn, and the constructor
 * reads it back in that order. Each FileInfo marks its nullable enum, Long and Boolean fields with
 * a presence flag.
 */
package kr.lorrolin.aftercare.common.network.request

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import model.FileStatus

data class FileInfos(var fileInfos: MutableList<FileInfo>): Parcelable {

    /**
     * Reads the count that writeToParcel writes first, then that many entries; a count of 0 gives
     * an empty list.
     */
    constructor(parcel: Parcel) : this(
        mutableListOf<FileInfo>().apply {
            val size = parcel.readInt()
            repeat(size) { add(FileInfo.CREATOR.createFromParcel(parcel)) }
        }
    ) {
    }

    /**
     * Makes a deep copy through a JSON round trip, so the result shares no FileInfo objects with
     * this one.
     */
    fun clone(): FileInfos {
        return Gson().fromJson(Gson().toJson(this, FileInfos::class.java), FileInfos::class.java)
    }

    /**
     * Throws if any entry's fileKey is null; an empty list gives an empty result.
     */
    fun getFileKeys(): List<String> {
        return ArrayList<String>().also { list->
            fileInfos.forEach {
                list.add(it.fileKey!!)
            }
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(fileInfos.size)
        fileInfos.forEach {it.writeToParcel(parcel, 0)}
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FileInfos> {
        override fun createFromParcel(parcel: Parcel): FileInfos {
            return FileInfos(parcel)
        }

        override fun newArray(size: Int): Array<FileInfos?> {
            return arrayOfNulls(size)
        }
    }
    data class FileInfo(
        var uri: String? = "",
        var fileName: String? = "",
        var status: FileStatus? = FileStatus.NORMAL,
        var fileKey: String? = "",
        var size: Long? = 0L,
        var isHeader: Boolean? = false,
        var fileCount: String? = ""
    ): Parcelable{
        /**
         * Must read fields in writeToParcel's order: for status, size and isHeader an int flag
         * comes first, and 0 means the field is null with no value after it.
         */
        constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() != 0) FileStatus.valueOf(parcel.readString()!!) else null,
            parcel.readString(),
            if (parcel.readInt() != 0) parcel.readLong() else null,
            if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
            parcel.readString(),
        )

        /**
         * Example: size = 5 writes 1 then 5L, size = null writes only 0, and isHeader = true
         * writes 1 then 1.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(uri)
            parcel.writeString(fileName)
            if (status != null) {
                parcel.writeInt(1)
                parcel.writeString(status!!.name)
            } else {
                parcel.writeInt(0)
            }
            parcel.writeString(fileKey)
            if (size != null) {
                parcel.writeInt(1)
                parcel.writeLong(size!!)
            } else {
                parcel.writeInt(0)
            }
            if (isHeader != null) {
                parcel.writeInt(1)
                parcel.writeInt(if (isHeader!!) 1 else 0)
            } else {
                parcel.writeInt(0)
            }
            parcel.writeString(fileCount)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<FileInfo> {
            override fun createFromParcel(parcel: Parcel): FileInfo {
                return FileInfo(parcel)
            }

            override fun newArray(size: Int): Array<FileInfo?> {
                return arrayOfNulls(size)
            }
        }
    }
}
