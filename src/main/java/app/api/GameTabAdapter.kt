package app.api

import android.content.Context
import androidx.viewpager.widget.ViewPager
import com.suixininstall.tool.R

/**
 * Normal and selected colors come from the caller. The detail tabs read fixed colors from
 * resources instead.
 */
class GameTabAdapter(
    val host: GameListFragment,
    private val normalColor: Int,
    private val selectedColor: Int,
    private val titles: Array<String>
) : f0.b.a.a.d.a.b.a() {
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

        val colorTransitionPagerTitleView = GameTabTitleView(context)
        colorTransitionPagerTitleView.setNormalColor(normalColor)
        colorTransitionPagerTitleView.setSelectedColor(selectedColor)
        colorTransitionPagerTitleView.text = titles[index]
        colorTransitionPagerTitleView.textSize = 14f
        colorTransitionPagerTitleView.setPadding(partPadding, 0, partPadding, 0)
        colorTransitionPagerTitleView.setOnClickListener {
            // requireView throws if the host fragment has no view at click time.
            host.requireView().findViewById<ViewPager>(R.id.vp_game).currentItem = index
        }
        return colorTransitionPagerTitleView
    }

    class GameTabTitleView(context: Context?) : f0.b.a.a.d.a.e.a(context) {
        /**
         * The tab turns bold as it becomes selected and plain in d() as it leaves.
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
