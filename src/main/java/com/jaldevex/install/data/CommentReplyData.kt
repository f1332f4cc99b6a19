/*
 * Holds a reply's ids, user info, time, content and an optional replyTo user.
 */
package com.jaldevex.install.data

data class CommentReplyData(
    val replyId: String, val commentId: String, val gameId: String,
    val userInfo: SimpleUserInfo, val time: Long, val content: String, val replyTo: SimpleUserInfo?
)
