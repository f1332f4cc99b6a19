/*
 * Handles a tap on a comment's like button by sending one like request for the shared
 * COMMENT_DATA, then refreshing the icon and count. The request runs on the IO dispatcher in the
 * activity's scope; Toast and view updates switch back to Main.
 */
package app.api

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.jaldevex.install.ui.home.CommentDetailActivity
import com.jaldevex.install.ui.home.DetailPageActivity
import com.suixininstall.tool.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LikeClickListener(private val activity: CommentDetailActivity): View.OnClickListener {
    override fun onClick(v: View) {
        // An already liked comment sends no request.
        if (CommentDetailActivity.COMMENT_DATA.isLiked) {
            return
        }
        activity.launch(Dispatchers.IO) {
            val g = likeComment(CommentDetailActivity.COMMENT_DATA.id)
            // Success needs both code 0 and data true; the count then grows by one and the like is
            // recorded against the open detail page's item.
            if (g.code == 0 && g.data == true) {
                CommentDetailActivity.COMMENT_DATA.likeCount += 1
                CommentDetailActivity.COMMENT_DATA.insertIsLiked(DetailPageActivity.itemData.id)
            } else if (!g.msg.isNullOrEmpty()) {
                // A reply saying the comment was already voted on still marks it liked, but leaves
                // the count unchanged.
                if (g.msg.contains("已顶踩")) {
                    CommentDetailActivity.COMMENT_DATA.insertIsLiked(DetailPageActivity.itemData.id)
                }
                launch(Dispatchers.Main) {
                    Toast.makeText(activity, g.msg, Toast.LENGTH_LONG).show()
                }
            }
            // Runs after every reply, so the views show COMMENT_DATA whether or not the request
            // succeeded.
            launch(Dispatchers.Main) {
                activity.findViewById<ImageView>(R.id.iv_like)
                    .setImageResource(
                        if (CommentDetailActivity.COMMENT_DATA.isLiked)
                            2131492892
                        else
                            2131492891
                    )
                activity.findViewById<TextView>(R.id.tv_like_count)
                    .text = CommentDetailActivity.COMMENT_DATA.likeCount.toString()
            }
        }
    }
}
