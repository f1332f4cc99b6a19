package app.widget

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.jaldevex.install.widget.RecommendLine
import com.suixininstall.tool.R
import m.c.a.s.h.c

internal class RecommendImageTarget(
    private val holder: RecommendLine.Adapter,
    itemHolder: RecommendLine.ItemHolder,
    view: ImageView?
) : c(view) {

    override fun c(placeholder: Drawable?) {
        j(null)
        (b as ImageView).setImageDrawable(placeholder)
        // Type 1 shows the placeholder as a background under the image; other types show it as the
        // image itself.
        if (holder.line.itemType == 1) {
            (b as ImageView).setBackgroundResource(R.drawable.placeholder_loading)
        } else {
            (b as ImageView).setImageResource(R.drawable.placeholder_loading)
        }

    }

    override fun e(placeholder: Drawable?) {
        j(null)
        (b as ImageView).setImageDrawable(placeholder)
        if (holder.line.itemType == 1) {
            (b as ImageView).setBackgroundResource(R.drawable.placeholder_loading)
        } else {
            (b as ImageView).setImageResource(R.drawable.placeholder_loading)
        }
    }

    override fun g(placeholder: Drawable?) {
        // Clears the placeholder background after the superclass has handled the drawable.
        super.g(placeholder)
        (b as ImageView).background = null
    }




}
