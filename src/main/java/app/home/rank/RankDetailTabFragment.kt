/*
 * Hosts a two-page pager of rank lists for one group: a monthly page and an all-time page, built
 * in onViewCreated from the group argument. Pages are created eagerly but initialized lazily
 * through startInitialize. The page-change listener handles pages the user selects. A posted
 * runnable covers page 0, which is already current and so need not trigger the listener. Two tab
 * TextViews receive TabClickListener instances with indices 0 and 1.
 */
package app.home.rank

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import app.base.LateInitFragment
import com.jaldevex.install.widget.InterceptTouchViewPager
import com.suixininstall.tool.R
import unnamed.TabClickListener

class RankDetailTabFragment : Fragment() {

    private lateinit var mGroup: String

    lateinit var mFragmentList: List<LateInitFragment>

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_rank_detail_tab, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        val args: Bundle? = arguments
        // A missing argument bundle or group key falls back to an empty group string.
        mGroup = args?.getString("group") ?: ""

        // List order defines pager positions, index 0 being the month period and index 1 the all
        // period; the adapter, listener, runnable and tab indices all rely on it.
        mFragmentList = listOf(
            RankListFragment().apply {
                arguments = Bundle().apply {
                    putString("group", mGroup)
                    putString("period", "month")
                }
            },
            // 总排行
            RankListFragment().apply {
                arguments = Bundle().apply {
                    putString("group", mGroup)
                    putString("period", "all")
                }
            }
        )

        // With this behavior only the visible page is resumed; off-screen pages stay at the
        // started state.
        val pagerAdapter = RankPagerAdapter2(this, childFragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT)

        requireView().findViewById<InterceptTouchViewPager>(R.id.vp_detail).adapter = pagerAdapter
        requireView().findViewById<InterceptTouchViewPager>(R.id.vp_detail).addOnPageChangeListener(PageSelectListener(this))
        requireView().findViewById<InterceptTouchViewPager>(R.id.vp_detail).currentItem = 0
        // Posted rather than called directly, so page 0 is initialized on a later main-thread pass
        // after this method returns.
        requireView().findViewById<InterceptTouchViewPager>(R.id.vp_detail).post(FirstPageRunnable(this))

        // Tab indices 0 and 1 must match the positions in mFragmentList.
        requireView().findViewById<TextView>(R.id.tv_month).setOnClickListener(TabClickListener(0, this))
        requireView().findViewById<TextView>(R.id.tv_all).setOnClickListener(TabClickListener(1, this))
    }
}
