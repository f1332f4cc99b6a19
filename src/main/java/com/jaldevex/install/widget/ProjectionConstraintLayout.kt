package com.jaldevex.install.widget

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout

/**
 * A constraint layout that casts a shadow onto what lies behind it (the bar over the comments).
 */
class ProjectionConstraintLayout(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {
  init {
    if (elevation == 0f) {
      elevation = 8 * resources.displayMetrics.density
    }
  }
}
