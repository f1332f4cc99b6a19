package com.jaldevex.install.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.RadioGroup

/**
 * A radio group that lays its buttons out left to right and wraps to a new line when a row is
 * full. setChildClickable locks or unlocks every button at once.
 */
class LineWrapRadioGroup(context: Context, attrs: AttributeSet?) : RadioGroup(context, attrs) {
  /** Left and top of each child, worked out while measuring. */
  private var positions = IntArray(0)

  fun setChildClickable(clickable: Boolean) {
    for (i in 0 until childCount) {
      getChildAt(i).isClickable = clickable
    }
  }

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    val maxWidth = MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
    positions = IntArray(childCount * 2)
    var x = 0
    var y = paddingTop
    var lineHeight = 0
    for (i in 0 until childCount) {
      val child = getChildAt(i)
      if (child.visibility == GONE) continue
      measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0)
      val lp = child.layoutParams as MarginLayoutParams
      val w = child.measuredWidth + lp.leftMargin + lp.rightMargin
      val h = child.measuredHeight + lp.topMargin + lp.bottomMargin
      if (x > 0 && x + w > maxWidth) {
        y += lineHeight
        x = 0
        lineHeight = 0
      }
      positions[i * 2] = paddingLeft + x + lp.leftMargin
      positions[i * 2 + 1] = y + lp.topMargin
      x += w
      lineHeight = maxOf(lineHeight, h)
    }
    val height = y + lineHeight + paddingBottom
    setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec))
  }

  override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
    for (i in 0 until minOf(childCount, positions.size / 2)) {
      val child = getChildAt(i)
      if (child.visibility == GONE) continue
      val left = positions[i * 2]
      val top = positions[i * 2 + 1]
      child.layout(left, top, left + child.measuredWidth, top + child.measuredHeight)
    }
  }
}
