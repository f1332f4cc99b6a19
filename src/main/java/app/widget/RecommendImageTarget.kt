/*
 * Glide target for recommend-line images. Its placeholder handling depends on the line's item
 * type. On clear or failure, the loading placeholder goes in the background for type 1 lines, or
 * becomes the image itself for other types.
 */
package app.widget

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.jaldevex.install.widget.RecommendLine
import com.suixininstall.tool.R
import com.bumptech.glide.request.target.DrawableImageViewTarget

internal class RecommendImageTarget(
    private val holder: RecommendLine.Adapter,
    itemHolder: RecommendLine.ItemHolder,
    view: ImageView?
) : DrawableImageViewTarget(view) {

    override fun onLoadCleared(placeholder: Drawable?) {
        setResource(null)
        (view as ImageView).setImageDrawable(placeholder)
        // For type 1 the placeholder sits behind the cleared image rather than replacing it.
        if (holder.line.itemType == 1) {
            (view as ImageView).setBackgroundResource(R.drawable.placeholder_loading)
        } else {
            (view as ImageView).setImageResource(R.drawable.placeholder_loading)
        }

    }

    override fun onLoadFailed(placeholder: Drawable?) {
        setResource(null)
        (view as ImageView).setImageDrawable(placeholder)
        if (holder.line.itemType == 1) {
            (view as ImageView).setBackgroundResource(R.drawable.placeholder_loading)
        } else {
            (view as ImageView).setImageResource(R.drawable.placeholder_loading)
        }
    }

    override fun onLoadStarted(placeholder: Drawable?) {
        // Removing the background at load start keeps a type 1 placeholder from showing under the
        // new image.
        super.onLoadStarted(placeholder)
        (view as ImageView).background = null
    }




}
