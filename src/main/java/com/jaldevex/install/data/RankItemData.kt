/*
 * Carries one ranking entry that Gson fills from JSON, with cover mapped to icon. It can be passed
 * between Android components as a Parcelable and converted to a GameItemData.
 */
package com.jaldevex.install.data

import android.os.Parcel
import android.os.Parcelable

import app.net.api.ApiUrlBuilder

import com.google.gson.annotations.SerializedName

data class RankItemData(
    val id: String,
    @SerializedName("cover")
    val icon: String,
    val size: String,
    val title: String,
    val apk: String,
    val type: String,
):Parcelable{
    /**
     * Arguments go to GameItemData by position: size text goes through
     * ApiUrlBuilder.parseSizeToBytes and is widened to Long, and the two remaining slots get null.
     */
    fun toGameItemData() = GameItemData(
        id,
        icon,
        title,
        type,
        ApiUrlBuilder.parseSizeToBytes(size).toLong(),
        null,
        apk,
        null
    )

    /**
     * Writes the six fields in constructor order; createFromParcel reads them back in this same
     * order, so both must change together.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(this.id)
        parcel.writeString(this.icon)
        parcel.writeString(this.size)
        parcel.writeString(this.title)
        parcel.writeString(this.apk)
        parcel.writeString(this.type)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<RankItemData> {
        override fun createFromParcel(parcel: Parcel): RankItemData {

            // Each !! throws if a string read back is null.
            return RankItemData(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
            )
        }

        override fun newArray(size: Int): Array<RankItemData?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RankItemData> = Creator()
    }

}
