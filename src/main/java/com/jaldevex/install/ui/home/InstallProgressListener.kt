/*
 * Updates the install button from download callbacks. Each callback only acts when its URL equals
 * DetailPageActivity.itemData.path, and it posts its change onto the view's thread before touching
 * it.
 */
package com.jaldevex.install.ui.home

import android.widget.TextView
import app.download.DownloadListener2
import com.suixininstall.tool.R
import java.util.regex.Pattern

class InstallProgressListener(private val view: TextView, private val activity: DetailPageActivity) : DownloadListener2 {
    override fun onPause(url: String?) {
        view.post {
            if (DetailPageActivity.itemData.path == url) {
                view.isEnabled = true
                // Only the first occurrence of "暂停" in the current label is replaced, which keeps
                // the percentage that was last shown.
                view.text = Pattern.compile("暂停").matcher(view.text).replaceFirst("继续")
            }
        }
    }

    override fun onStart(url: String?) {
    }

    override fun onProgress(url: String?, downloadedSize: Long, progress: Float) {
        // Unlike the other callbacks, this one checks the path before posting and writes to
        // tv_install found through the activity.
        if (DetailPageActivity.itemData.path == url) {
            view.post {
                activity.findViewById<TextView>(R.id.tv_install).apply {
                    text = activity.getString(R.string.install_button_state2, progress * 100)
                }
            }
        }
    }

    override fun onComplete(url: String?, filePath: String?) {
        view.post {
            if (DetailPageActivity.itemData.path == url) {
                view.isEnabled = true
                view.setText(R.string.game_detail_install)
            }
        }
    }
}
