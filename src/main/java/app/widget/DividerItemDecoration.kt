/*
 * RecyclerView decoration that reserves dividerSize pixels around items and paints solid dividers
 * in them. Space goes below each item when orientation is 0, or to its right otherwise. The first
 * item gets extra space before it when drawTop is set. Painting happens only for orientation 0
 * with a dividerColor; otherwise the space stays empty.
 */
package app.widget

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.roundToInt

class DividerItemDecoration(
    private val dividerSize: Int,
    // 0：分割线在条目下方；其他值：分割线在条目右侧
    private val orientation: Int = 0,
    private val drawTop: Boolean = true,
    private val drawBottom: Boolean = true,
    private val dividerColor: Int? = null
) : RecyclerView.ItemDecoration() {

    /**
     * The non-null assertion holds in practice, since onDraw returns before using paint when
     * dividerColor is null.
     */
    val paint by lazy {
        Paint().apply {
            color = dividerColor!!
        }
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Every item but the adapter's last gets trailing space. The last gets it only when
        // drawBottom is true.
        if (parent.getChildAdapterPosition(view) != state.itemCount - 1 || drawBottom) {
            if (orientation == 0) {
                outRect.bottom = dividerSize
            } else {
                outRect.right = dividerSize
            }
        }
        if (drawTop && parent.getChildAdapterPosition(view) == 0) {
            if (orientation == 0) {
                outRect.top = dividerSize
            } else {
                outRect.left = dividerSize
            }
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // Without a color the offsets still apply, but nothing is drawn.
        dividerColor ?: return
        if (orientation == 0) {
            val left = parent.paddingLeft
            val right = parent.width - parent.paddingRight

            var childCount = parent.childCount
            // With drawBottom false, the last attached child gets no painted divider.
            if (!drawBottom) {
                childCount --
            }
            for (i in 0 until childCount) {
                val child = parent.getChildAt(i)

                val params = child.layoutParams as RecyclerView.LayoutParams

                // Adding translationY keeps the divider under the item while it animates.
                val top = child.bottom + params.bottomMargin + child.translationY.roundToInt()
                val bottom = top + dividerSize
                c.drawRect(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat(), paint)
            }
            if (drawTop) {
                // The top divider is painted at canvas top, 0 to dividerSize, for the whole width
                // between paddings.
                c.drawRect(left.toFloat(), 0f, right.toFloat(), dividerSize.toFloat(), paint)
            }
        }
    }
}
