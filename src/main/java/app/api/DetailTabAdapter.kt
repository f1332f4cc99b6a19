/*
 * Builds the tab strip for the detail pager, with one title per entry in titles and a shared line
 * indicator. Titles change color and weight as the pager scrolls, and clicking one moves vp_detail
 * to its page.
 */
package app.api

import android.content.Context
import com.jaldevex.install.ui.home.DetailPageActivity
import com.jaldevex.install.widget.AutoHeightViewPager
import com.suixininstall.tool.R
import app.util.dp2px
import app.util.evaluateColor
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

class DetailTabAdapter(val titles: Array<String>, val activity: DetailPageActivity) : CommonNavigatorAdapter() {
    override fun getCount(): Int = titles.size

    override fun getIndicator(context: Context?): IPagerIndicator {
        val indicator = LinePagerIndicator(context)
        // Fixed-width line indicator
        indicator.setMode(2)
        // Line size is given in dp and converted to pixels, while the corner radius is passed as a
        // raw 30 pixels.
        indicator.setLineWidth(dp2px(context, 16.0).toFloat())
        indicator.setLineHeight(dp2px(context, 4.0).toFloat())
        indicator.setRoundRadius(30F)
        indicator.setColors(indicator.resources.getColor(R.color.blue))
        return indicator
    }

    override fun getTitleView(context: Context?, index: Int): IPagerTitleView {

        // Padding applies only to the left and right, 12 dp each, which widens each title without
        // changing its height.
        val partPadding = dp2px(context, 12.0)

        val colorTransitionPagerTitleView = DetailTabTitleView(context)
        colorTransitionPagerTitleView.setNormalColor(
            colorTransitionPagerTitleView.resources.getColor(R.color.black_900)
        )
        colorTransitionPagerTitleView.setSelectedColor(
            colorTransitionPagerTitleView.resources.getColor(R.color.black)
        )
        colorTransitionPagerTitleView.text = titles[index]
        colorTransitionPagerTitleView.textSize = 17f
        colorTransitionPagerTitleView.setPadding(partPadding, 0, partPadding, 0)
        colorTransitionPagerTitleView.setOnClickListener {
            // Changing currentItem to a different index makes the pager report onPageSelected to
            // its page-change listeners.
            activity.findViewById<AutoHeightViewPager>(R.id.vp_detail).currentItem = index
        }
        return colorTransitionPagerTitleView
    }

    /**
     * Title view that, besides the color change, draws the current tab in fake bold.
     */
    class DetailTabTitleView(context: Context?) : ColorTransitionPagerTitleView(context) {
        override fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {
            // evaluateColor gets enterPercent with the normal color first and the selected color
            // second. Bold turns on as soon as the title starts entering.
            setTextColor(evaluateColor(enterPercent, mNormalColor, mSelectedColor))
            paint.isFakeBoldText = true
        }

        override fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {
            // The colors are passed in reverse order here, and bold is dropped as soon as the
            // title starts leaving.
            setTextColor(evaluateColor(leavePercent, mSelectedColor, mNormalColor))
            paint.isFakeBoldText = false
        }
    }

}
