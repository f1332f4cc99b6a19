package app.util

import android.animation.ArgbEvaluator
import android.content.Context
import android.content.res.Resources
import androidx.viewpager.widget.ViewPager
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper

/**
 * The one set of dp/px helpers. Every former helper name points here, through its import.
 * A null context falls back to the system density.
 */
object DisplayUtils {
    private fun density(context: Context?): Float =
        (context?.resources ?: Resources.getSystem()).displayMetrics.density

    @JvmStatic
    fun dpToPx(context: Context?, dp: Float): Float = dp * density(context)

    @JvmStatic
    fun px2dp(context: Context?, px: Float): Float = px / density(context)
}

fun Context.dpToPx(dp: Float): Float = DisplayUtils.dpToPx(this, dp)

fun Context.dpToPxInt(dp: Double): Int = dp2px(this, dp)

/** Rounded to whole pixels, for paddings and sizes. */
fun dp2px(context: Context?, dp: Double): Int = (DisplayUtils.dpToPx(context, dp.toFloat()) + 0.5f).toInt()

private val argbEvaluator = ArgbEvaluator()

/** Blends two ARGB colours; fraction 0 gives start, 1 gives end. */
fun evaluateColor(fraction: Float, start: Int, end: Int): Int =
    argbEvaluator.evaluate(fraction, start, end) as Int

fun MagicIndicator.bindIndicator(viewPager: ViewPager) = ViewPagerHelper.bind(this, viewPager)
