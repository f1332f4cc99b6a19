/*
 * Serves the game list's pages straight from host.mFragments, so the page count and order follow
 * that list.
 */
package app.api

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class DetailPagerAdapter(val host: GameListFragment, fm: FragmentManager, behavior: Int) :
    FragmentPagerAdapter(fm, behavior) {
    override fun getItem(position: Int): Fragment {
        return host.mFragments[position]
    }

    override fun getCount(): Int {
        return host.mFragments.size
    }
}
