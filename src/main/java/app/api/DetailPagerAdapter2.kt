/*
 * Pager adapter that serves the detail activity's mFragmentList as pages, reading the list on
 * every call so count and items follow it.
 */
package app.api

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.jaldevex.install.ui.home.DetailPageActivity

class DetailPagerAdapter2(
    private val activity: DetailPageActivity,
    fm: FragmentManager,
    behavior: Int
) : FragmentStatePagerAdapter(fm, behavior) {

    override fun getCount(): Int = activity.mFragmentList.size

    /**
     * Position must lie in 0 until getCount(), or the list index throws.
     */
    override fun getItem(position: Int): Fragment {
        return activity.mFragmentList[position]
    }
}
