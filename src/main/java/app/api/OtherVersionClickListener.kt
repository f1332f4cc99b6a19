/*
 * Opens the detail page for another version of the game on click; the fragment's context must be
 * non-null here.
 */
package app.api

import android.view.View
import com.jaldevex.install.data.GameDetailData
import com.jaldevex.install.ui.home.DetailPageActivity

class OtherVersionClickListener(
    private val view: DetailPageDetailsFragment,
    private val version: GameDetailData.OtherVersion
) : View.OnClickListener {
    override fun onClick(v: View) {
        DetailPageActivity.start(view.context!!, version.toGameItemData(), -1)
    }
}
