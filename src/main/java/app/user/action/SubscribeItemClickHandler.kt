/*
 * Opens the detail screen for a tapped entry on the reservation screen, converting it with
 * toGameItemData and ignoring its position.
 */
package app.user.action

import com.jaldevex.install.data.GameCollectItemData
import com.jaldevex.install.ui.home.DetailPageActivity
import com.jaldevex.install.ui.user.MySubscribeActivity

/**
 * 我的预约 item 点击事件处理
 */
class SubscribeItemClickHandler(
    private val activity: MySubscribeActivity
) : (GameCollectItemData, Int) -> Unit {

    override fun invoke(item: GameCollectItemData, position: Int) {
        DetailPageActivity.start(activity, item.toGameItemData(), 12345)
    }
}
