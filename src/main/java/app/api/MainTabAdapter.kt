/*
 * Builds the home tab strip: one text tab per title and no indicator line. Tab colors blend
 * between gray and text_blue as pages scroll, and a click on a tab switches the ViewPager to that
 * page.
 */
package app.api

import android.content.Context
import android.graphics.Color
import androidx.viewpager.widget.ViewPager
import app.util.dpToPxInt
import app.util.evaluateColor
import com.suixininstall.tool.R
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView

class MainTabAdapter(val titles: Array<String>, val fragment: HomeFragment) : CommonNavigatorAdapter() {
    override fun getCount(): Int {
        return titles.size
    }

    override fun getTitleView(context: Context, index: Int): IPagerTitleView {
        // 12 dp of horizontal padding, converted to whole pixels for the screen density.
        val padding = context.dpToPxInt(12.0)
        return MainTabTitleView(context).apply {
            normalColor = Color.rgb(102, 102, 102)
            // normalColor is gray (102, 102, 102); selectedColor is read from resources on each
            // call.
            selectedColor = resources.getColor(R.color.text_blue)
            text = titles[index]
            textSize = 18f
            setPadding(padding, 0, padding, 0)
            // Looks up vp_main on every click, so HomeFragment's view must still exist, since
            // requireView throws otherwise. The tab index is used directly as the page position.
            setOnClickListener {
                val pager = fragment.requireView().findViewById<ViewPager>(R.id.vp_main)
                pager.setCurrentItem(index)
            }
        }
    }

    /**
     * Returning null leaves the strip without an indicator line under the selected tab.
     */
    override fun getIndicator(context: Context?): IPagerIndicator? = null

    class MainTabTitleView(context: Context) : SimplePagerTitleView(context) {
        override fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {
            // The text color is blended from normal toward selected by enterPercent through
            // evaluateColor, while bold switches on at once rather than fading.
            setTextColor(evaluateColor(enterPercent, mNormalColor, mSelectedColor))
            paint.isFakeBoldText = true
        }

        override fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {
            // Mirrors onEnter: the color is blended from selected back to normal by leavePercent,
            // and bold is dropped immediately.
            setTextColor(evaluateColor(leavePercent, mSelectedColor, mNormalColor))
            paint.isFakeBoldText = false
        }
    }
}
