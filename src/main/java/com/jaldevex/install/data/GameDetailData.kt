/*
 * Holds a game detail response whose fields Gson fills from the listed JSON keys, along with
 * nested version, tag and game info records. setValueToItemData copies the game info and the
 * joined tag names onto a GameItemData the caller already holds. OtherVersion turns a version
 * entry into a bare GameItemData.
 */
package com.jaldevex.install.data

import app.net.api.ApiUrlBuilder
import com.google.gson.annotations.SerializedName

data class GameDetailData(
    @SerializedName("gameinfo")
    val gameInfo: GameInfo?,
    @SerializedName("jingpinshouyoutuijian")
    val recommend: List<HomeItemData>?,
    @SerializedName("otherversion")
    val otherVersion: List<OtherVersion>?,
    @SerializedName("tagstab")
    val tagRelated: List<TagRelated>?
) {
    data class TagRelated(
        val id: String?,
        val path: String?,
        @SerializedName("tag_name")
        val name: String?,
        val description: String?,
        val games: List<HomeItemData>?
    )

    data class OtherVersion(
        val id: String?,
        val title: String?,
        val version: String?,
        @SerializedName("banben")
        val versionType: String?
    ) {
        fun toGameItemData(): GameItemData? {
            val id = this.id
            return if (id != null) {
                // Only the id is carried over: icon and name become empty strings, size becomes 0
                // and the rest are null. A missing id gives null instead.
                GameItemData(id, "", "", null, 0L, null, null, null)
            } else {
                null
            }
        }
    }

    data class GameInfo(
        val id: String?,
        val title: String?,
        val cover: String?,
        val type: String?,
        val size: String?,
        val content: String?,
        val score: String?,
        val votors: String?,
        val cutpics: List<String>?,
        @SerializedName("free")
        val path: String?
    )

    fun setValueToItemData(itemData: GameItemData) {
        /**
         * Cover, title and path overwrite the item only when present, but type is always assigned,
         * so a missing type clears the item's earlier value.
         */
        gameInfo?.run {
            cover?.let {
                itemData.icon = it
            }
            title?.let {
                itemData.name = it
            }
            path?.let {
                itemData.path = it
            }
            itemData.type = type
            // An absent size becomes 0; otherwise the parsed byte count is widened to Long.
            itemData.size = size?.let { ApiUrlBuilder.parseSizeToBytes(it).toLong() } ?: 0L
        }

        var tag = ""
        /**
         * Each tag name is appended with a comma, so the names a and b give a,b, before trimming.
         * With no tags, the item's tags stay unchanged.
         */
        tagRelated?.forEach {
            tag += "${it.name},"
        }
        if (tag.isNotEmpty()) {
            // Drop the trailing comma
            tag = tag.substring(0, tag.lastIndex)
            itemData.tags = tag
        }
    }
}
