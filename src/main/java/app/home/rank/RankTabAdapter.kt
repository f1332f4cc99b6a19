/*
 * Builds the tab strip for a MagicIndicator navigator, with one title view per entry in titles and
 * no indicator. Tapping a title sets the host's ViewPager to that index, so titles must be in the
 * same order as the pager's pages. TabTitleView recolours its text as a page is entered or left
 * and bolds it on entry.
 */
package app.home.rank

import android.content.Context
import android.graphics.Color
import androidx.viewpager.widget.ViewPager
import app.util.evaluateColor as argbEvaluate
import app.util.dp2px
import com.suixininstall.tool.R
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

class RankTabAdapter(private val titles: Array<String>, private  val fragment: RankTabFragment) : CommonNavigatorAdapter() {

    // 多少个页面
    override fun getCount(): Int {
        return titles.size
    }


    override fun getTitleView(context: Context, index: Int): IPagerTitleView {
        // The 12 dp is converted to pixels once and used as both left and right padding.
        val margin = dp2px(context, 12.0)
        val titleView = TabTitleView(context)

        // 自定义实现
        titleView.apply {
            setNormalColor(Color.rgb(102, 102, 102))
            setSelectedColor(context.resources.getColor(2131034187))
            text = titles[index]
            textSize = 18f
            setPadding(margin, 0, margin, 0)
            // The ViewPager is looked up through the host fragment's view at click time, so a tap
            // requires that view to exist.
            setOnClickListener {
                val viewPage = fragment.requireView().findViewById<ViewPager>(R.id.vp_main)
                viewPage.currentItem = index
            }
        }

        return titleView

    }

    // 不显示指示器
    override fun getIndicator(context: Context): IPagerIndicator? {
        return null
    }


    class TabTitleView(context: Context) : ColorTransitionPagerTitleView(context) {
        /**
         * Passes leavePercent with the normal colour before the selected colour; onLeave passes
         * them in the opposite order.
         */
        override fun onEnter(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {
            setTextColor(argbEvaluate(leavePercent, mNormalColor, mSelectedColor))
            paint.isFakeBoldText = true
        }

        override fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {
            setTextColor(argbEvaluate(leavePercent, mSelectedColor, mNormalColor))
            paint.isFakeBoldText = false
        }
    }
}
