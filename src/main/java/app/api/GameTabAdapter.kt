/*
 * Builds the tab strip for the game list's vp_game pager, with one title per entry in titles and a
 * fixed-width line indicator. Unlike the detail tabs, the normal and selected title colors come
 * from the constructor, and the titles use a smaller 14 sp text.
 */
package app.api

import android.content.Context
import androidx.viewpager.widget.ViewPager
import com.suixininstall.tool.R
import app.util.dp2px
import app.util.evaluateColor
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

class GameTabAdapter(
    val host: GameListFragment,
    private val normalColor: Int,
    private val selectedColor: Int,
    private val titles: Array<String>
) : CommonNavigatorAdapter() {
    override fun getCount(): Int = titles.size

    override fun getIndicator(context: Context?): IPagerIndicator {
        val indicator = LinePagerIndicator(context)
        // Fixed-width line indicator
        indicator.setMode(2)
        // The line is 16 dp wide and 4 dp high after conversion to pixels, while the 30 radius is
        // in raw pixels.
        indicator.setLineWidth(dp2px(context, 16.0).toFloat())
        indicator.setLineHeight(dp2px(context, 4.0).toFloat())
        indicator.setRoundRadius(30F)
        indicator.setColors(indicator.resources.getColor(R.color.blue))
        return indicator
    }

    override fun getTitleView(context: Context?, index: Int): IPagerTitleView {

        // Horizontal padding only, 12 dp per side.
        val partPadding = dp2px(context, 12.0)

        val colorTransitionPagerTitleView = GameTabTitleView(context)
        colorTransitionPagerTitleView.setNormalColor(normalColor)
        colorTransitionPagerTitleView.setSelectedColor(selectedColor)
        colorTransitionPagerTitleView.text = titles[index]
        colorTransitionPagerTitleView.textSize = 14f
        colorTransitionPagerTitleView.setPadding(partPadding, 0, partPadding, 0)
        colorTransitionPagerTitleView.setOnClickListener {
            // requireView throws IllegalStateException if the host fragment has no view when the
            // title is clicked.
            host.requireView().findViewById<ViewPager>(R.id.vp_game).currentItem = index
        }
        return colorTransitionPagerTitleView
    }

    class GameTabTitleView(context: Context?) : ColorTransitionPagerTitleView(context) {
        override fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {
            // evaluateColor gets enterPercent with the normal color first, and the title turns
            // fake bold once it starts entering.
            setTextColor(evaluateColor(enterPercent, mNormalColor, mSelectedColor))
            paint.isFakeBoldText = true
        }

        override fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {
            // Leaving passes the selected color first and drops the bold.
            setTextColor(evaluateColor(leavePercent, mSelectedColor, mNormalColor))
            paint.isFakeBoldText = false
        }
    }

}
