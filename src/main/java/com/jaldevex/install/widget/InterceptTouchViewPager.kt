/*
 * A ViewPager that cannot be swiped unless scrollable is true. While it is false, the pager
 * neither intercepts nor handles touch or hover events, so they pass to the page content and the
 * current page stays put.
 */
package com.jaldevex.install.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class InterceptTouchViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {
  var scrollable = false

  override fun onInterceptHoverEvent(event: MotionEvent?): Boolean {
    if (scrollable) {
      return super.onInterceptHoverEvent(event)
    }
    return false
  }

  override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
    if (scrollable) {
      return super.onInterceptTouchEvent(ev)
    }
    return false
  }

  override fun onTouchEvent(ev: MotionEvent?): Boolean {
    if (scrollable) {
      return super.onTouchEvent(ev)
    }
    return false
  }
}
