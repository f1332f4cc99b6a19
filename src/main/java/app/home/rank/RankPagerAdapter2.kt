/*
 * Serves the host fragment's mFragmentList to the pager, position for position, so that list must
 * be assigned before the adapter is queried.
 */
package app.home.rank

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class RankPagerAdapter2(private val fragment: RankDetailTabFragment, fm: FragmentManager, behavior: Int) :
    FragmentStatePagerAdapter(fm, behavior) {

    override fun getItem(position: Int): Fragment {

        return fragment.mFragmentList[position]
    }

    override fun getCount(): Int {

        return fragment.mFragmentList.size
    }
}
