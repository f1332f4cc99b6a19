/*
 * Sends a like for one comment and mirrors the outcome on screen. invoke calls likeComment with
 * the comment id. On success it bumps likeCount, records the like against
 * DetailPageActivity.itemData.id, and then, on the main dispatcher, redraws the icon and refreshes
 * the fragment's adapter. On failure, a non-empty message is shown as a long toast, and a message
 * containing the marker text also marks the comment liked and redraws the icon. commentLikeAction
 * wraps the call in coroutineScope, so the launched UI updates finish before it returns.
 */
package app.api

import android.widget.ImageView
import android.widget.Toast
import com.jaldevex.install.data.GameCommentData
import com.jaldevex.install.ui.home.DetailPageActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

class CommentLikeAction(
    private val listener: CommentFragment,
    private val comment: GameCommentData,
    private val likeIcon: ImageView
) : Function1<CoroutineScope, Unit> {
    override fun invoke(scope: CoroutineScope) {
        val result = likeComment(comment.id)
        // Success needs both code 0 and data true; any other combination goes to the message
        // branch.
        if (result.code == 0 && result.data == true) {
            comment.likeCount += 1
            comment.insertIsLiked(DetailPageActivity.itemData.id)
            scope.launch(Dispatchers.Main) {
                // liked icon : not liked icon
                likeIcon.setImageResource(if (comment.isLiked) 2131492892 else 2131492891)
                listener.adapter.notifyDataSetChanged()
            }
        } else {
            val resultMsg: String = result.msg ?: ""
            if (resultMsg.isNotEmpty()) {
                // the server reports an earlier vote: mark the comment as liked locally
                if (resultMsg.contains("已顶踩")) {
                    comment.insertIsLiked(DetailPageActivity.itemData.id)
                    scope.launch(Dispatchers.Main) {
                        likeIcon.setImageResource(if (comment.isLiked) 2131492892 else 2131492891)
                    }
                }
                scope.launch(Dispatchers.Main) {
                    Toast.makeText(listener.requireView().context, result.msg, Toast.LENGTH_LONG).show()
                }
            }
        }
    }
}

/** Likes the comment from its icon in the comment list; the request runs in the caller's context. */
suspend fun ImageView.commentLikeAction(fragment: CommentFragment, comment: GameCommentData) = coroutineScope {
    CommentLikeAction(fragment, comment, this@commentLikeAction).invoke(this)
}
