/*
 * Binds banner items. Each holder is a RecommendFragment.BannerHolder built from item_title_image.
 * Glide loads the item's image into its iv_banner, and HomeItemClickListener handles clicks for
 * that item.
 */
package app.api

import android.view.View
import android.view.ViewGroup
import app.imageutil.AspectRatioImageTarget
import banner.adapter.BaseBannerAdapter
import banner.adapter.BaseViewHolder
import com.jaldevex.install.data.HomeItemData
import com.jaldevex.install.widget.CornerImageView
import com.bumptech.glide.Glide
import com.suixininstall.tool.R

class HomeItemBinder : BaseBannerAdapter<HomeItemData, BaseViewHolder<HomeItemData>>() {
    override fun createHolder(parent: ViewGroup, itemView: View, viewType: Int): BaseViewHolder<HomeItemData> =
        RecommendFragment.BannerHolder(itemView)

    override fun bindData(holder: BaseViewHolder<HomeItemData>, data: HomeItemData, position: Int, pageSize: Int) {
        // This cast holds because createHolder only ever builds a BannerHolder; any other holder
        // type would throw ClassCastException.
        holder as RecommendFragment.BannerHolder
        val iv = holder.itemView.findViewById<CornerImageView>(R.id.iv_banner)
        Glide.with(iv).load(data.image)
            .into(AspectRatioImageTarget(2131492893, 1f, -1f, iv, iv))

        // A new listener is set on every bind, so a recycled view always clicks through to the
        // item it currently shows.
        holder.itemView.setOnClickListener(HomeItemClickListener(holder, data))
    }

    override fun getLayoutId(viewType: Int): Int {
        return R.layout.item_title_image
    }
}
