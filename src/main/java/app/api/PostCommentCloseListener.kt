/*
 * Click listener that closes the comment-posting screen by finishing PostCommentActivity, without
 * setting a result here.
 */
package app.api

import android.view.View
import android.view.View.OnClickListener
import com.jaldevex.install.ui.home.PostCommentActivity

class PostCommentCloseListener(val activity: PostCommentActivity) : OnClickListener {
    override fun onClick(v: View?) {
        activity.finish()
    }
}
