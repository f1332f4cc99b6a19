/*
 * Holds one game entry as a Parcelable and can convert it to a GameItemData. writeToParcel writes
 * the eight constructor strings in order, and CREATOR reads them back in that same order. status
 * is never written, so an unparceled copy starts at 0.
 */
package com.jaldevex.install.data

import android.os.Parcel
import android.os.Parcelable

data class GameCollectItemData(
    val id: String,
    var cover: String,
    var title: String,
    var type: String?,
    var size: String?,
    var tags: String?,
    var free: String?,
    var version: String?
) : Parcelable {

    /**
     * Declared outside the constructor, so equals, hashCode, toString and copy ignore it.
     */
    var status = 0

    fun toGameItemData(): GameItemData {
        // Only id, cover, title and free carry over; type, size, tags, version and status are
        // dropped.
        return GameItemData(id, cover, title, null, 0, null, free, null)
    }

    /**
     * The write order here must match the read order in createFromParcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(cover)
        parcel.writeString(title)
        parcel.writeString(type)
        parcel.writeString(size)
        parcel.writeString(tags)
        parcel.writeString(free)
        parcel.writeString(version)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GameCollectItemData> {
        /**
         * The first three reads use !!, so a null string in those slots throws.
         */
        override fun createFromParcel(parcel: Parcel) =
            with(parcel) {
                GameCollectItemData(
                    readString()!!,
                    readString()!!,
                    readString()!!,
                    readString(),
                    readString(),
                    readString(),
                    readString(),
                    readString()
                )
            }

        override fun newArray(size: Int): Array<GameCollectItemData?> {
            return arrayOfNulls(size)
        }
    }
}
