package app.api

import com.jaldevex.install.ui.home.CommentDetailActivity

/**
 * Holds the activity strongly. Each invocation clears it and reloads its content.
 */
class CommentDetailRefresh(private val detailActivity: CommentDetailActivity) : () -> Unit {
    override fun invoke() {
        detailActivity.clearAndReload()
    }
}
