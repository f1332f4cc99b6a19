/*
 * Runnable that reloads the given activity's data whenever it runs.
 */
package app.user.action

import com.jaldevex.install.ui.user.MySubscribeActivity

class ReloadRunnable(private val activity: MySubscribeActivity) : Runnable {
    override fun run() {
        activity.loadData()

    }
}
