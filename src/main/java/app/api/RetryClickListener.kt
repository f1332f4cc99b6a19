/*
 * Click handler for the detail page's retry control that hides the retry text and shows the
 * progress bar. It then asks the activity to fetch the detail data for url again.
 */
package app.api

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.jaldevex.install.ui.home.DetailPageActivity
import com.suixininstall.tool.R

class RetryClickListener(
    private val activity: DetailPageActivity,
    private val url: String
) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.findViewById<TextView>(R.id.tv_late_init_retry_a).visibility = View.GONE
        activity.findViewById<ProgressBar>(R.id.pb_late_init_progress_a).visibility = View.VISIBLE
        activity.getDetailData(url)
    }
}
