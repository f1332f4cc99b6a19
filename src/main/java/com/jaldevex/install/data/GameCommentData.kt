/*
 * Holds one game comment and its nested replies, read by Gson, where the JSON key ding fills
 * likeCount. queryLikeList must run before initIsLiked, because reading the lateinit likeList
 * before then throws. initIsLiked marks a comment found in that shared list, and insertIsLiked
 * marks it and stores a new like.
 */
package com.jaldevex.install.data

import app.base.db.DBDatabase
import com.google.gson.annotations.SerializedName

data class GameCommentData(val id: String,
                           val userName: String,
                           val avatar: String,
                           val addTime: String,
                           val comment: String,
                           @SerializedName("ding") var likeCount: Int,
                           var isLiked: Boolean,
                           val replyList: List<GameCommentData>?) {

    companion object {
        // 初始化赞了的评论id集合
        lateinit var likeList: List<CommentLikeData>

        private val isInitialized
            get() = ::likeList.isInitialized

        fun queryLikeList() {
            likeList = DBDatabase.getInstance().queryCommentLikeSync()
        }
    }

    fun initIsLiked(gameId: String) {
        for (item in likeList) {
            // A record counts only when both the game id and the comment id match; this loop can
            // set the flag but never clears it.
            if (gameId == item.gameId && item.commentId == id) isLiked = true
        }
    }

    fun insertIsLiked(gameId: String) {
        isLiked = true
        // Stores the like record on a background thread
        DBDatabase.getInstance().insertCommentLike(CommentLikeData(0, gameId, id))
    }

}
