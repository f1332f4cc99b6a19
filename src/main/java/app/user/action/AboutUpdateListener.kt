/*
 * Handles the result of an update check on the about screen. When a newer version exists, it shows
 * that version and reveals an update button. Tapping the button starts the update through the same
 * checker, then disables the button so it takes no further taps. Otherwise the screen shows a
 * fixed message.
 */
package app.user.action

import android.view.View
import android.widget.TextView
import app.update.UpdateChecker
import app.update.VersionInfo
import com.jaldevex.install.ui.user.AboutActivity
import com.suixininstall.tool.R

class AboutUpdateListener(private val activity: AboutActivity) : UpdateChecker.UpdateCheckListener {
    override fun onVersionChecked(checker: UpdateChecker, info: VersionInfo, hasUpdate: Boolean) {
        if (hasUpdate) {
            // The version gets a leading v and fills the string's format argument, so version 2.1
            // is shown as v2.1.
            activity.findViewById<TextView>(R.id.tv_newest_version).text = activity.getString(2131558574, "v" + info.version)
            activity.findViewById<TextView>(R.id.tv_update_button).visibility = View.VISIBLE
            activity.findViewById<TextView>(R.id.tv_update_button).setOnClickListener {
                checker.startUpdate(activity)
                activity.findViewById<TextView>(R.id.tv_update_button).isEnabled = false
                activity.findViewById<TextView>(R.id.tv_update_button).text = activity.getString(2131558501)
            }
        } else {
            activity.findViewById<TextView>(R.id.tv_newest_version).setText(2131558561)
        }
    }
}
