package app.api

import android.view.View
import android.view.ViewGroup
import app.imageutil.AspectRatioImageTarget
import com.jaldevex.install.data.HomeItemData
import com.jaldevex.install.widget.CornerImageView
import com.suixininstall.tool.R

class GameItemAdapterDelegate : m.m.a.b<m.m.a.c, HomeItemData>() {
    override fun b(viewType: Int): Int = R.layout.item_image

    override fun a(group: ViewGroup?, itemView: View, viewType: Int): m.m.a.c =
        GameListFragment.BannerViewHolder(itemView)

    override fun d(
        holder: m.m.a.c?,
        data: HomeItemData,
        position: Int,
        pageSize: Int
    ) {

        // The cast holds because a() always creates a BannerViewHolder.
        with(holder as GameListFragment.BannerViewHolder) {
            val imageView = a(R.id.imageView) as CornerImageView
            // Loads data.image into this row's image view.
            val mc = m.c.a.c.f(imageView).k(data.image)
            mc.c(AspectRatioImageTarget(2131492893,
                1F,
                -1F,
                imageView, imageView))
        }
        // The listener is reset on every bind, so a recycled row opens the item it now shows.
        holder.itemView.setOnClickListener(GameItemClickListener(holder, data))
    }
}
