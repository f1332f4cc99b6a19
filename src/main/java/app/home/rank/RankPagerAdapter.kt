/*
 * Feeds a ViewPager from the host's fragments list, using its size as the page count and its n-th
 * entry as page n.
 */
package app.home.rank

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class RankPagerAdapter(private val host: RankTabFragment, fm: FragmentManager, behavior: Int) :
    FragmentStatePagerAdapter(fm, behavior) {

    override fun getCount(): Int {
        return host.fragments.size
    }

    override fun getItem(position: Int): Fragment {
        return host.fragments[position]
    }

}
