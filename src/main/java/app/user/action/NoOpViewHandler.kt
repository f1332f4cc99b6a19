package app.user.action

import android.view.View

/**
 * 空 View 处理器
 */
object NoOpViewHandler : (View) -> Unit {
    /**
     * Does nothing with the view; serves as a non-null (View) -> Unit.
     */
    override fun invoke(v: View) {}
}
