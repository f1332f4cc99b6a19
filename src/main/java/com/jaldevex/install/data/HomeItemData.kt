/*
 * Describes one displayable item that Gson can read from JSON with varying key names, that Android
 * can pass as a Parcelable, and that can be turned into a GameItemData.
 */
package com.jaldevex.install.data

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * Gson accepts any listed alternate key when reading JSON, but always writes under the first name.
 */
data class HomeItemData(
    @SerializedName(value = "title", alternate = ["title1", "title2"])
    val title: String,
    @SerializedName(value = "image", alternate = ["img", "img1", "img2", "cover"])
    val image: String,
    @SerializedName(value = "url", alternate = ["url1", "url2"])
    val url: String?,
    val time: String,
    val id: String,
    val size: String?
) : Parcelable {
    /**
     * Reads fields in the exact order writeToParcel writes them; a null title, image, time or id
     * makes !! throw.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()
    )

    /**
     * This order must match the Parcel constructor, or fields land in the wrong properties.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(image)
        parcel.writeString(url)
        parcel.writeString(time)
        parcel.writeString(id)
        parcel.writeString(size)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<HomeItemData> {
        override fun createFromParcel(parcel: Parcel): HomeItemData {
            return HomeItemData(parcel)
        }

        override fun newArray(size: Int): Array<HomeItemData?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Passes id, image, title and url by position, with null or 0L for every other argument.
     */
    fun toGameItemData(): GameItemData {
        return GameItemData(id, image, title, null, 0L, null, url, null)
    }
}
