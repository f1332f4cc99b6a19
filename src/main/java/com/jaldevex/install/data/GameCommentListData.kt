/*
 * Holds one page of comments: separate hot and regular lists, either of which may be null, plus
 * paging counts.
 */
package com.jaldevex.install.data

data class GameCommentListData(val total: Int,
                               val pageSize: Int,
                               val pageNo: Int,
                               val hotList: List<GameCommentData>?,
                               val list: List<GameCommentData>?)
