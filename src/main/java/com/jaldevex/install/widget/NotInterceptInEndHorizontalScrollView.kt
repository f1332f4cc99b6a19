/*
 * A horizontal scroll view that lets its parent intercept again whenever a move happens at either
 * edge, and always on up or cancel.
 */
package com.jaldevex.install.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.HorizontalScrollView

class NotInterceptInEndHorizontalScrollView(context: Context, attrs: AttributeSet?) : HorizontalScrollView(context, attrs, 0) {
  @SuppressLint("ClickableViewAccessibility")
  override fun onTouchEvent(ev: MotionEvent): Boolean {
    when (ev.action) {
      MotionEvent.ACTION_MOVE -> {
        val atEnd = if (scrollX == 0) true else {
          val child = getChildAt(childCount - 1)
          // Example: if the child's right edge is at 1500, width is 1080 and scrollX is 420, then
          // 420 + 1080 = 1500, so the view is at its right end.
          child.right == (scrollX + width)
        }
        if (atEnd) {
          parent.requestDisallowInterceptTouchEvent(false)
        }
      }
      MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> parent.requestDisallowInterceptTouchEvent(false)
    }
    return super.onTouchEvent(ev)
  }
}
