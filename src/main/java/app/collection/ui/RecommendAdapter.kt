/*
 * Shows a fixed list of recommended games as square images with names underneath, sized from the
 * constructor's itemSize and rounded with cornerRadius. onCreateViewHolder sets the sizes once per
 * holder. onBindViewHolder loads each icon through PlaceholderImageTarget and attaches a listener
 * that reports the item and its position through onItemClick.
 */
package app.collection.ui

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jaldevex.install.data.GameItemData
import com.jaldevex.install.widget.CornerImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.suixininstall.tool.R

internal class RecommendAdapter(
    private val items: List<GameItemData>, private var cornerRadius: Int, private val itemSize: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    class RecommendViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val imageView: CornerImageView = v.findViewById(R.id.iv_recommend_item_image)
        val nameView: TextView = v.findViewById(R.id.tv_recommend_item_name)
    }

    var onItemClick: ((item: GameItemData, position: Int) -> Unit)? = null

    override fun getItemCount() = items.size

    private class RecommendItemClickListener(
        private val adapter: RecommendAdapter,
        private val position: Int
    ) : View.OnClickListener {
        override fun onClick(p0: View?) {
            // Looks the item up at click time. If onItemClick is unset, the tap is ignored.
            adapter.onItemClick?.invoke(adapter.items[position], position)
        }
    }

    // 加载失败或清除时显示占位图
    private class PlaceholderImageTarget(
        holder: RecommendViewHolder, imageView: ImageView
    ) : DrawableImageViewTarget(imageView) {

        /**
         * setResource(null) drops the current drawable first. The final setImageResource overrides
         * the drawable Glide passed in, so a cleared load always ends showing ic_placeholder.
         */
        override fun onLoadCleared(drawable: Drawable?) {
            setResource(null)
            view.setImageDrawable(drawable)
            view.setImageResource(R.mipmap.ic_placeholder)
        }

        /**
         * Same handling as a cleared load: a failed load always ends on ic_placeholder.
         */
        override fun onLoadFailed(drawable: Drawable?) {
            setResource(null)
            view.setImageDrawable(drawable)
            view.setImageResource(R.mipmap.ic_placeholder)
        }

        override fun onLoadStarted(result: Drawable?) {
            // super shows the start placeholder, and the view's background is removed while
            // loading.
            super.onLoadStarted(result)
            view.background = null
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as RecommendViewHolder).also {
            holder.imageView.setCorners(cornerRadius)
            Glide.with(holder.itemView.context).load(items[position].icon).into(
                PlaceholderImageTarget(holder, holder.imageView)
            )
            holder.nameView.text = items[position].name
            holder.itemView.setOnClickListener(RecommendItemClickListener(this, position))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_recommend_item, parent, false)
        val holder = RecommendViewHolder(view)
        // The image is itemSize by itemSize, and the name gets the same width so long names wrap
        // within the image's width.
        holder.imageView.layoutParams = holder.imageView.layoutParams.apply {
            height = itemSize
            width = itemSize
        }
        holder.nameView.layoutParams = holder.nameView.layoutParams.apply {
            width = itemSize
        }
        return holder
    }
}
