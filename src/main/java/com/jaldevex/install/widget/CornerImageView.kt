/*
 * Clips the view's canvas to a rounded rectangle of its current size before the normal image
 * drawing runs.
 */
package com.jaldevex.install.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * An image view whose four corners are rounded by the radius given to setCorners, in pixels.
 */
class CornerImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
  AppCompatImageView(context, attrs) {
  private var corners = 0
  private val clip = Path()
  private val rect = RectF()

  fun setCorners(radius: Int) {
    corners = radius
    invalidate()
  }

  override fun onDraw(canvas: Canvas) {
    // A radius of zero or less skips clipping, and the plain drawing is used.
    if (corners > 0) {
      // The path is rebuilt on each draw from the current size, so a resize needs no extra step.
      // The path and rect objects are reused rather than allocated per frame.
      rect.set(0f, 0f, width.toFloat(), height.toFloat())
      clip.reset()
      clip.addRoundRect(rect, corners.toFloat(), corners.toFloat(), Path.Direction.CW)
      canvas.clipPath(clip)
    }
    super.onDraw(canvas)
  }
}
