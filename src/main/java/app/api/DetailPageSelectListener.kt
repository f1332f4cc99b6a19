/*
 * Starts initialization of each detail page when the pager selects it.
 */
package app.api

import androidx.viewpager.widget.ViewPager
import app.base.LateInitFragment
import com.jaldevex.install.ui.home.DetailPageActivity

class DetailPageSelectListener(val activity: DetailPageActivity) : ViewPager.OnPageChangeListener {
    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageSelected(position: Int) {
        // Every fragment in mFragmentList must be a LateInitFragment, or this cast throws
        // ClassCastException.
        val fragment = activity.mFragmentList[position] as LateInitFragment
        fragment.startInitialize()
    }

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {
    }
}
