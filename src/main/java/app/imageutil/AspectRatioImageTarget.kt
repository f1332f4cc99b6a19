/*
 * Glide target that shows a loaded drawable and can resize an ImageView from the drawable's
 * intrinsic size. It scales that size by aspectRatio and caps the longer overflowing side at
 * maxSize. When nothing is loaded, it shows placeholderRes as the background instead.
 */
package app.imageutil

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.request.target.DrawableImageViewTarget

/**
 * 加载完成后按比例调整 ImageView 大小的加载目标
 */
internal class AspectRatioImageTarget(
    private val placeholderRes: Int,
    private val aspectRatio: Float,
    private val maxSize: Float,
    private val imageView: ImageView,
    view: ImageView?
) : DrawableImageViewTarget(view) {

    override fun onLoadCleared(placeholder: Drawable?) {
        // Passing null clears the image. setResource returns before any resizing, so the view
        // keeps its last layout size.
        setResource(null)
        (view as ImageView).setImageDrawable(placeholder)
        (view as ImageView).setBackgroundResource(placeholderRes)
    }

    override fun onLoadFailed(placeholder: Drawable?) {
        setResource(null)
        (view as ImageView).setImageDrawable(placeholder)
        (view as ImageView).setBackgroundResource(placeholderRes)
    }

    override fun onLoadStarted(placeholder: Drawable?) {
        super.onLoadStarted(placeholder)
        (view as ImageView).background = null
    }


    /**
     * Drawing uses the base target's view, but the size change is applied to imageView.
     */
    override fun setResource(resource: Drawable?) {
        (view as ImageView).setImageDrawable(resource)
        (view as ImageView).background = null
        // A ratio of exactly 1 keeps the current layout size untouched.
        if (aspectRatio == 1f || resource == null) {
            return
        }
        val imgWidth = resource.intrinsicWidth
        val imgHeight = resource.intrinsicHeight

        var width = imgWidth * aspectRatio
        var height = imgHeight * aspectRatio
        // Example: a 100x50 image with ratio 2 and maxSize 150 gives 200x100. Height fits, width
        // 200 > 150, so the result is 150x75 and the image's 2:1 shape is kept.
        if (maxSize > 0) {
            val imgAspectRatio = imgWidth.toFloat() / imgHeight.toFloat()
            if (height > maxSize) {
                width = imgAspectRatio * maxSize
                height = maxSize
            } else if (width > maxSize) {
                height = maxSize / imgAspectRatio
                width = maxSize
            }
        }
        // Reassigning layoutParams makes the view request a new layout with the new size.
        imageView.layoutParams.let {
            it.height = height.toInt()
            it.width = width.toInt()
            imageView.layoutParams = it
        }
    }


}
