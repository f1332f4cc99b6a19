package com.jaldevex.install.widget

import android.content.Context
import android.util.AttributeSet
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager

/**
 * Takes the height of its current page, so a pager inside a scroll view wraps what it shows. The
 * pages are the fragments of a FragmentStatePagerAdapter that hands back existing instances;
 * callers call requestLayout when the page changes.
 */
class AutoHeightViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {
  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    val pages = adapter as? FragmentStatePagerAdapter
    val current = if (pages != null && currentItem < pages.count) pages.getItem(currentItem).view else null
    if (current != null && current.parent === this) {
      // A page that sets its own height keeps it; a wrapping page is measured at its natural height.
      val height = current.layoutParams?.height ?: -1
      current.measure(widthMeasureSpec, if (height >= 0) MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY) else MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
      super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(current.measuredHeight, MeasureSpec.EXACTLY))
    } else {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
  }
}
