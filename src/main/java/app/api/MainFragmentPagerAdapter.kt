/*
 * Serves HomeFragment's page list to the ViewPager by position, so the page count and order follow
 * that list.
 */
package app.api

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class MainFragmentPagerAdapter(val fragment: HomeFragment, fm: FragmentManager, behavior: Int) :
    FragmentStatePagerAdapter(fm, behavior) {
    override fun getItem(position: Int): Fragment {
        // Returns the existing instance rather than creating a new fragment on each call.
        return fragment.fragments[position]
    }

    override fun getCount(): Int {
        return fragment.fragments.size
    }
}
