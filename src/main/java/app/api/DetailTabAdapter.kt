package app.api

import android.content.Context
import com.jaldevex.install.ui.home.DetailPageActivity
import com.jaldevex.install.widget.AutoHeightViewPager
import com.suixininstall.tool.R

/**
 * Tab strip for the detail pager. Tab i maps to page i of vp_detail, so titles must follow the
 * page order.
 */
class DetailTabAdapter(val titles: Array<String>, val activity: DetailPageActivity) : f0.b.a.a.d.a.b.a() {
    override fun a(): Int = titles.size

    override fun b(context: Context?): f0.b.a.a.d.a.b.c {
        val indicator = f0.b.a.a.d.a.c.a(context)
        // Fixed-width line indicator
        indicator.setMode(2)
        indicator.setLineWidth(c0.a.q.a.Y(context, 16F).toFloat())
        indicator.setLineHeight(c0.a.q.a.Y(context, 4F).toFloat())
        indicator.setRoundRadius(30F)
        indicator.setColors(indicator.resources.getColor(R.color.blue))
        return indicator
    }

    override fun c(context: Context?, index: Int): f0.b.a.a.d.a.b.d {

        val partPadding = m.k.a.b.w(context, 12.0)

        val colorTransitionPagerTitleView = DetailTabTitleView(context)
        colorTransitionPagerTitleView.setNormalColor(
            colorTransitionPagerTitleView.resources.getColor(R.color.black_900)
        )
        colorTransitionPagerTitleView.setSelectedColor(
            colorTransitionPagerTitleView.resources.getColor(R.color.black)
        )
        colorTransitionPagerTitleView.text = titles[index]
        // Detail tabs use 17sp text, while the game list tabs use 14sp.
        colorTransitionPagerTitleView.textSize = 17f
        colorTransitionPagerTitleView.setPadding(partPadding, 0, partPadding, 0)
        // Selects the page by tab index; it needs at least as many pages in vp_detail as titles.
        colorTransitionPagerTitleView.setOnClickListener {
            activity.findViewById<AutoHeightViewPager>(R.id.vp_detail).currentItem = index
        }
        return colorTransitionPagerTitleView
    }

    class DetailTabTitleView(context: Context?) : f0.b.a.a.d.a.e.a(context) {
        /**
         * The tab turns bold as it becomes selected and plain in d() as it leaves. The color
         * arguments are swapped between the two calls.
         */
        override fun b(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {
            setTextColor(m.k.a.b.A(enterPercent, b, a))
            paint.isFakeBoldText = true
        }

        override fun d(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {
            setTextColor(m.k.a.b.A(leavePercent, a, b))
            paint.isFakeBoldText = false
        }
    }

}
