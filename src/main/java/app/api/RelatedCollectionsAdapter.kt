/*
 * Builds the tab strip for the related-collections pager on the detail page. There is one tab per
 * title, a short rounded text_blue line sits under the selected tab, and the titles blend between
 * text_gray and text_dark. Clicking a tab moves vp_related_collections to the same index, so
 * titles must line up with the pager's pages by position.
 */
package app.api

import android.content.Context
import androidx.viewpager.widget.ViewPager
import app.util.dpToPx
import app.util.evaluateColor
import com.suixininstall.tool.R
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView

class RelatedCollectionsAdapter(val fragment: DetailPageDetailsFragment, val titles: List<String>) :
    CommonNavigatorAdapter() {
    override fun getCount() = titles.size
    override fun getIndicator(context: Context): IPagerIndicator {
        return LinePagerIndicator(context).apply {
            // MODE_EXACTLY draws the line at the fixed lineWidth of 16 dp instead of the title's
            // width. The line is 4 dp high with a corner radius of 30.
            mode = LinePagerIndicator.MODE_EXACTLY
            lineWidth = context.dpToPx(16f)
            lineHeight = context.dpToPx(4f)
            roundRadius = 30f
            setColors(resources.getColor(R.color.text_blue))
        }
    }

    override fun getTitleView(context: Context, index: Int): IPagerTitleView {
        return RelatedTitleView(context).apply {
            normalColor = resources.getColor(R.color.text_gray)
            selectedColor = resources.getColor(R.color.text_dark)
            text = titles[index]
            textSize = 16f
            // requireView throws if the fragment's view is gone when the tab is clicked.
            setOnClickListener {
                fragment.requireView().findViewById<ViewPager>(R.id.vp_related_collections).currentItem =
                    index
            }
        }
    }

    class RelatedTitleView(context: Context) : SimplePagerTitleView(context) {
        override fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {
            // Same scheme as the home tabs: the color is blended from text_gray toward text_dark
            // by enterPercent, and bold switches on at once.
            setTextColor(evaluateColor(enterPercent, mNormalColor, mSelectedColor))
            paint.isFakeBoldText = true
        }

        override fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {
            // Blends back from text_dark to text_gray by leavePercent and drops bold immediately.
            setTextColor(evaluateColor(leavePercent, mSelectedColor, mNormalColor))
            paint.isFakeBoldText = false
        }
    }
}
