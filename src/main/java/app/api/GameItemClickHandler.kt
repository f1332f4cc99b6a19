/*
 * Click callback for a game item that opens DetailPageActivity for the clicked item.
 */
package app.api

import androidx.fragment.app.FragmentActivity
import com.jaldevex.install.data.GameItemData
import com.jaldevex.install.ui.home.DetailPageActivity

class GameItemClickHandler(val fragment: DetailPageDetailsFragment, list: List<*>) :
    Function2<GameItemData, Int, Unit> {
    override fun invoke(p1: GameItemData, p2: Int) {
        // Nothing opens when fragment.activity is null, for example after the fragment is
        // detached.
        fragment.activity?.let { activity: FragmentActivity ->
            DetailPageActivity.start(activity, p1, -1)
        }
    }
}
