/*
 * Pull-to-refresh on the collection screen reruns the activity's loadData, the same reload that
 * follows a successful removal.
 */
package app.user.action

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.jaldevex.install.ui.user.MyCollectionActivity

/**
 * 收藏界面下拉刷新事件
 */
class CollectionRefreshListener(
    private val activity: MyCollectionActivity
) : SwipeRefreshLayout.OnRefreshListener {

    override fun onRefresh() {
        activity.loadData()
    }
}
