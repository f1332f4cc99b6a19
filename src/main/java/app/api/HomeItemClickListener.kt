/*
 * Opens the detail page for a tapped banner item, converting it with toGameItemData and using the
 * holder's item view context.
 */
package app.api

import android.view.View
import com.jaldevex.install.data.HomeItemData
import com.jaldevex.install.ui.home.DetailPageActivity

class HomeItemClickListener(private val holder: RecommendFragment.BannerHolder, private val item: HomeItemData) :
    View.OnClickListener {
    override fun onClick(view: View) {
        DetailPageActivity.start(holder.itemView.context, item.toGameItemData(), 11000)
    }
}
