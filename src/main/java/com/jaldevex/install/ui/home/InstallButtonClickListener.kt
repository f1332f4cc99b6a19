/*
 * Handles taps on the detail screen's install button, choosing a branch by whether
 * DetailPageActivity.itemData has a download path. Without a path it toggles the reservation on
 * the server and then updates the activity's reserved flag and button. With a path it looks up the
 * DownloadManager task for that path, then adds a download, pauses, resumes or installs it,
 * depending on whether the task exists and on its downtype.
 */
package com.jaldevex.install.ui.home

import android.view.View
import android.widget.TextView
import android.widget.Toast
import app.ads.AdHolder
import app.api.toggleCollection
import app.download.DownloadManager
import app.user.action.UserSession
import com.suixininstall.tool.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class InstallButtonClickListener(private val view: TextView, private val activity: DetailPageActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        when {
            DetailPageActivity.itemData.path.isNullOrEmpty() -> {
                // Reservation is blocked until the details page has finished initialising, a
                // previous toggle is still running, or requireLogin returns false.
                if (!activity.mFragmentList[0].initDone) return
                if (activity.reserveJob?.isActive == true) return
                if (UserSession.requireLogin(activity)) {
                    activity.reserveJob = activity.launch {
                        val result = async(Dispatchers.IO) {
                            // The last argument is 1 when the game is currently reserved and 0
                            // otherwise.
                            toggleCollection(UserSession.loginInfo.token, 2, DetailPageActivity.itemData.id, if (activity.reserved) 1 else 0)
                        }.await()
                        // For example, if reserved is false and the status is true, the button
                        // shows the reserved state and the flag becomes true. If reserved is true
                        // and the call fails, the button passes true and stays disabled.
                        activity.updateReserveButton(if (activity.reserved) !result.status else result.status)
                        if (result.status) activity.reserved = !activity.reserved
                    }
                }
            }
            else -> {
                val task = DownloadManager.instance.findTask(DetailPageActivity.itemData.path)
                if (task == null) {
                    // The label is set before addTask so that it is already showing when progress
                    // events arrive.
                    view.text = "暂停 (0%)"
                    val text = DownloadManager.instance.addTask(null, DetailPageActivity.itemData.toDownloadData())
                    // An empty result from addTask counts as success and shows the interstitial ad
                    // if one is loaded; any other text is shown as a toast.
                    if (text.isNullOrEmpty()) {
                        val ad = AdHolder.expressAd
                        ad?.showInteractionExpressAd(activity)
                    } else {
                        Toast.makeText(view.context, text, Toast.LENGTH_LONG).show()
                    }
                    activity.updateDownloadCount()
                } else {
                    val downtype = task.downtype
                    when {
                        downtype == 1 -> {
                            // The button stays disabled until InstallProgressListener.onPause
                            // re-enables it for this path.
                            view.isEnabled = false
                            DownloadManager.instance.pauseTask(task.downurl)
                        }
                        downtype == 2 -> {
                            view.text = activity.getString(R.string.install_button_state2, task.fdownprogress * 100)
                            DownloadManager.instance.resumeTask(task.downurl)
                        }
                        downtype >= 3 -> {
                            DownloadManager.instance.installTask(activity, task)
                        }
                    }
                }
            }
        }
    }
}
