/*
 * Initializes each rank page lazily when the pager selects it; scroll callbacks are ignored.
 */
package app.home.rank

import androidx.viewpager.widget.ViewPager

class PageSelectListener(private val fragment: RankDetailTabFragment) : ViewPager.OnPageChangeListener {

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {
    }

    override fun onPageSelected(position: Int) {
        // position indexes mFragmentList directly, so pager order must match list order.
        fragment.mFragmentList[position].startInitialize()
    }

    override fun onPageScrollStateChanged(state: Int) {
    }
}
