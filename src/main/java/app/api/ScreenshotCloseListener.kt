/*
 * Click listener that closes the screenshot viewer by finishing ShowScreenshotActivity.
 */
package app.api

import android.view.View
import android.view.View.OnClickListener
import com.jaldevex.install.ui.home.ShowScreenshotActivity

class ScreenshotCloseListener(val activity: ShowScreenshotActivity) : OnClickListener {
    override fun onClick(v: View?) {
        activity.finish()
    }
}
