/*
 * Opens the detail screen's reply popup addressed to the tapped reply's user, passing
 * data.userName as the reply target.
 */
package com.jaldevex.install.ui.home

import android.view.View

import com.jaldevex.install.data.GameCommentData

class CommentItemClickListener(private val data: GameCommentData, private val activity: CommentDetailActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        CommentDetailActivity.showReplyDialog(activity, data.userName)
    }
}
