/*
 * Wraps the collection screen's loadData so it can be passed wherever a Runnable is expected.
 */
package app.user.action

import com.jaldevex.install.ui.user.MyCollectionActivity

/**
 * 收藏重载Runnable
 */
class CollectionReloadRunnable(
    private val activity: MyCollectionActivity
) : Runnable {

    override fun run() {
        activity.loadData()
    }
}
