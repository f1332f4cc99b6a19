package com.jaldevex.install.data

import android.os.Parcelable
import app.net.api.ApiUrlBuilder
import kotlinx.android.parcel.IgnoredOnParcel
import kotlinx.android.parcel.Parcelize

@Parcelize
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
    /**
     * Not written to the parcel, so it reads back as 0.
     */
    @IgnoredOnParcel
    var status: Int = 0

    fun toDownloadData(): downloaddata {
        val downloaddata = downloaddata()
        downloaddata.name = name
        downloaddata.img = icon
        downloaddata.downurl = path
        downloaddata.downtype = 1
        downloaddata.filesize = ApiUrlBuilder.formatSize(size)
        // Extension after the last dot, e.g. "x/game.apk" gives "类型：apk"; without a dot the whole
        // path is used.
        downloaddata.filetype = path?.run {
            "类型：${this.substring(this.lastIndexOf('.') + 1)}"
        }
        downloaddata.gameid = id
        downloaddata.type = type
        downloaddata.tags = tags
        downloaddata.android_version = version
        return downloaddata
    }
}
