/*
 * Pull-to-refresh handler that reloads the activity's data each time the refresh gesture fires.
 */
package app.user.action

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.jaldevex.install.ui.user.MySubscribeActivity

class RefreshListener(private val activity: MySubscribeActivity) :
    SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh() {
        activity.loadData()
    }
}
