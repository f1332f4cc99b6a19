/*
 * Invoked as a function, it finds the fragment's comment list view and calls f on it.
 */
package app.api

import cn.droidlover.xrecyclerview.XRecyclerView
import com.suixininstall.tool.R

class CommentRefreshAction(val fragment: CommentFragment) : () -> Unit {
    override fun invoke() {
        (fragment.view?.findViewById<XRecyclerView>(R.id.xrv_comment) as XRecyclerView).f()
    }
}
