package com.jaldevex.install.widget

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import app.util.DisplayUtils

/**
 * A constraint layout that casts a shadow onto what lies behind it (the bar over the comments).
 */
class ProjectionConstraintLayout(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {
  init {
    if (elevation == 0f) {
      elevation = DisplayUtils.dpToPx(context, 8f)
    }
  }
}
