/*
 * Opens DetailPageActivity for a tapped banner item, converting its HomeItemData with
 * toGameItemData and using the item view's context.
 */
package app.api

import android.view.View
import com.jaldevex.install.data.HomeItemData
import com.jaldevex.install.ui.home.DetailPageActivity

class GameItemClickListener(
    private val holder: GameListFragment.BannerViewHolder,
    private val data: HomeItemData
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val context = holder.itemView.context
        DetailPageActivity.start(context, data.toGameItemData(), 11000)
    }
}
