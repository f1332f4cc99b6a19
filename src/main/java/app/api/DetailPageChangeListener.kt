/*
 * Switches the detail screen's bottom controls to match the selected pager page. Page 0 shows the
 * collection, install and share buttons and hides the comment bar. Every other page hides those
 * three and shows the comment bar.
 */
package app.api

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.jaldevex.install.ui.home.DetailPageActivity
import com.jaldevex.install.widget.AutoHeightViewPager
import com.jaldevex.install.widget.ProjectionConstraintLayout
import com.suixininstall.tool.R

class DetailPageChangeListener(val activity: DetailPageActivity) : ViewPager.OnPageChangeListener {
    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageSelected(position: Int) {
        with(activity) {
            // Asks the pager to lay out again, so its height can follow the newly selected page.
            findViewById<AutoHeightViewPager>(R.id.vp_detail).requestLayout()
            if (position == 0) {
                findViewById<ProjectionConstraintLayout>(R.id.rv_comment).visibility =
                    View.GONE
                findViewById<ImageView>(R.id.iv_collection).run {
                    visibility = View.VISIBLE
                    // The collection icon is enabled here because other pages disable it as well
                    // as hide it, so it takes no clicks there.
                    isEnabled = true
                }
                findViewById<TextView>(R.id.tv_install).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_share).visibility = View.VISIBLE
            } else {
                findViewById<ProjectionConstraintLayout>(R.id.rv_comment).visibility =
                    View.VISIBLE
                findViewById<ImageView>(R.id.iv_collection).run {
                    visibility = View.GONE
                    isEnabled = false
                }
                findViewById<TextView>(R.id.tv_install).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_share).visibility = View.GONE
            }
        }

    }

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {
    }
}
