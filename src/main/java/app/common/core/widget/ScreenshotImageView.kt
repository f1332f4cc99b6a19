package app.common.core.widget

import android.content.Context
import android.graphics.Color
import androidx.appcompat.widget.AppCompatImageView

/**
 * One page of the full-screen screenshot viewer: the whole picture, centred on black.
 */
class ScreenshotImageView(context: Context) : AppCompatImageView(context) {
  init {
    scaleType = ScaleType.FIT_CENTER
    setBackgroundColor(Color.BLACK)
  }
}
