/*
 * Mutable game record that an Android Parcel can carry and that maps onto a downloaddata for
 * downloading. writeToParcel and Creator.createFromParcel must handle the eight constructor fields
 * in the same order. Status is not written to the parcel, so it comes back as 0.
 */
package com.jaldevex.install.data

import android.os.Parcel
import android.os.Parcelable
import app.net.api.ApiUrlBuilder

data class GameItemData(
    val id: String,
    var icon: String,
    var name: String,
    var type: String?,
    var size: Long = 0L,
    var tags: String?,
    var path: String?,
    var version: String?
) : Parcelable {
    var status: Int = 0

    fun toDownloadData(): downloaddata {
        val downloaddata = downloaddata()
        downloaddata.name = name
        downloaddata.img = icon
        downloaddata.downurl = path
        downloaddata.downtype = 1
        downloaddata.filesize = ApiUrlBuilder.formatSize(size)
        // Keeps the text after the last dot, so game.apk gives apk behind the fixed label. A path
        // without a dot is kept whole, since lastIndexOf returns -1. A null path gives null.
        downloaddata.filetype = path?.run {
            "类型：${this.substring(this.lastIndexOf('.') + 1)}"
        }
        downloaddata.gameid = id
        downloaddata.type = type
        downloaddata.tags = tags
        downloaddata.android_version = version
        return downloaddata
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(icon)
        parcel.writeString(name)
        parcel.writeString(type)
        parcel.writeLong(size)
        parcel.writeString(tags)
        parcel.writeString(path)
        parcel.writeString(version)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<GameItemData> {
        override fun createFromParcel(parcel: Parcel): GameItemData {
            // The first three strings are forced non-null, so a parcel holding null in any of
            // those slots throws NullPointerException.
            return GameItemData(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString(),
                parcel.readLong(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
            )
        }

        override fun newArray(size: Int): Array<GameItemData?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which is where Android looks for it when
         * unparcelling.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<GameItemData> = Creator()
    }
}
