/*
 * Sends a click to the line's item callback with the item at this fixed position, that position
 * and the line's item type. Nothing happens if no callback is set.
 */
package app.widget

import android.view.View
import com.jaldevex.install.widget.RecommendLine

class RecommendClickListener(
    private val holder: RecommendLine.Adapter,
    private val position: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        holder.line.onItemClickListener?.invoke(RecommendLine.getData(holder.line)[position], position, holder.line.itemType)
    }

}
