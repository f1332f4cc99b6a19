/*
 * Turns a pull-to-refresh gesture, or a direct call, into clearing and reloading the given comment
 * detail screen.
 */
package app.api

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.jaldevex.install.ui.home.CommentDetailActivity

class CommentDetailRefresh(private val detailActivity: CommentDetailActivity) : () -> Unit, SwipeRefreshLayout.OnRefreshListener {
    override fun invoke() {
        CommentDetailActivity.clearAndReload(detailActivity)
    }

    /**
     * Swipe refresh and direct invocation share one reload path.
     */
    override fun onRefresh() = invoke()
}
