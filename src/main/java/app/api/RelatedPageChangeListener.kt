/*
 * On each page selection, passes the pager, its page views and the selected index to
 * DetailPageDetailsFragment.adjustPagerHeight; scroll events are ignored.
 */
package app.api

import android.view.View
import androidx.viewpager.widget.ViewPager

class RelatedPageChangeListener(val pager: ViewPager, val fragment: DetailPageDetailsFragment, val views: ArrayList<View>) :
    ViewPager.OnPageChangeListener {
    override fun onPageScrollStateChanged(p0: Int) {

    }

    override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {

    }

    override fun onPageSelected(p0: Int) {
        fragment.adjustPagerHeight(pager, views, p0)
    }
}
