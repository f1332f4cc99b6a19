/*
 * Holds three values: a numeric id, a game id and a comment id.
 */
package com.jaldevex.install.data

data class CommentLikeData(val id: Int, val gameId: String, val commentId: String)
