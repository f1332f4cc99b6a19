/*
 * Starts initialization of whichever home page becomes selected; scroll callbacks are ignored.
 */
package app.api

import androidx.viewpager.widget.ViewPager

class MainPageChangeListener(val fragment: HomeFragment) : ViewPager.OnPageChangeListener {
    override fun onPageScrollStateChanged(p0: Int) {

    }

    override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {

    }

    override fun onPageSelected(position: Int) {
        // Runs on every selection, so startInitialize can be called many times on the same page.
        fragment.fragments[position].startInitialize()
    }

}
