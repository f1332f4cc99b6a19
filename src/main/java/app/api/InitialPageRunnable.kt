/*
 * Starts initialization of the first detail page, which page selection alone does not trigger.
 */
package app.api

import app.base.LateInitFragment
import com.jaldevex.install.ui.home.DetailPageActivity

class InitialPageRunnable(val activity: DetailPageActivity) : Runnable {
    override fun run() {
        val fragment = activity.mFragmentList[0] as LateInitFragment
        fragment.startInitialize()
    }
}
