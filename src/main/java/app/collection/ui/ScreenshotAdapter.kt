/*
 * Shows screenshot URLs as images loaded by Glide into AspectRatioImageTarget, and each tap
 * reports the URL and its position to the optional onItemClick. maxHeight is filled lazily on the
 * first inflate and passed as maxSize on every bind.
 */
package app.collection.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.imageutil.AspectRatioImageTarget
import app.util.dpToPx as dip2f
import com.bumptech.glide.Glide
import com.suixininstall.tool.R

internal class ScreenshotAdapter(
    private val urls: List<String>,
    private val onItemClick: ((url: String, position: Int) -> Unit)?
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * -1 means unset. onCreateViewHolder replaces any value of 0 or less with dip2f(300f), so a
     * caller can keep its own positive value by setting it before the first inflate.
     */
    var maxHeight = -1f // 单位为像素

    class ScreenshotViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val imageView: ImageView = v.findViewById(R.id.iv_screenshot)
    }

    override fun getItemCount() = urls.size

    private class ScreenshotClickListener(private val adapter: ScreenshotAdapter, private val position: Int) :
        View.OnClickListener {
        override fun onClick(p0: View?) {
            adapter.onItemClick?.invoke(adapter.urls[position], position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (maxHeight <= 0) {
            maxHeight = parent.context.dip2f(300f)
        }
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_screenshot_item, parent, false)
        return ScreenshotViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ScreenshotViewHolder).also {
            val vw = ViewGroup.LayoutParams.WRAP_CONTENT
            val vh = ViewGroup.LayoutParams.WRAP_CONTENT
            val maxRatio = 1.25f
            // Both dimensions are reset on every bind, so a recycled view starts each load from
            // WRAP_CONTENT whatever its layout params were before.
            holder.imageView.layoutParams = holder.imageView.layoutParams.apply {
                width = vw
                height = vh
            }
            // 1.25f is passed as aspectRatio and maxHeight as maxSize, with the same ImageView
            // given as both view and imageView.
            Glide.with(holder.imageView).load(urls[position]).into(
                AspectRatioImageTarget(
                    placeholderRes = R.mipmap.ic_placeholder,
                    aspectRatio = maxRatio,
                    maxSize = maxHeight,
                    view = holder.imageView,
                    imageView = holder.imageView
                )
            )
            holder.imageView.setOnClickListener(ScreenshotClickListener(this, position))
        }
    }

}
