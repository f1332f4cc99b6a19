/*
 * Binds each home banner item: its image is loaded with Glide into the item's CornerImageView, and
 * tapping the item opens the detail page for it.
 */
package app.api

import android.view.View
import android.view.ViewGroup
import app.imageutil.AspectRatioImageTarget
import banner.adapter.BaseBannerAdapter
import banner.adapter.BaseViewHolder
import com.bumptech.glide.Glide
import com.jaldevex.install.data.HomeItemData
import com.jaldevex.install.widget.CornerImageView
import com.suixininstall.tool.R

class GameItemAdapterDelegate : BaseBannerAdapter<HomeItemData, BaseViewHolder<HomeItemData>>() {
    override fun getLayoutId(viewType: Int): Int = R.layout.item_image

    override fun createHolder(group: ViewGroup, itemView: View, viewType: Int): BaseViewHolder<HomeItemData> =
        GameListFragment.BannerViewHolder(itemView)

    override fun bindData(
        holder: BaseViewHolder<HomeItemData>?,
        data: HomeItemData,
        position: Int,
        pageSize: Int
    ) {

        // The cast holds because createHolder always builds a GameListFragment.BannerViewHolder.
        with(holder as GameListFragment.BannerViewHolder) {
            val imageView = getView2<View>(R.id.imageView) as CornerImageView
            val mc = Glide.with(imageView).load(data.image)
            mc.into(AspectRatioImageTarget(2131492893,
                1F,
                -1F,
                imageView, imageView))
        }
        // A new listener is set on every bind, so a reused item view opens the data now bound to
        // it.
        holder.itemView.setOnClickListener(GameItemClickListener(holder, data))
    }
}
