/*
 * Claims every touch for the frame itself at the first event, so none of its children ever
 * receives a touch.
 */
package com.jaldevex.install.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout

class InterceptFrameLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs, 0) {
  override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
    return true
  }
}
