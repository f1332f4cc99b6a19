/*
 * Opens the detail screen for a tapped collection entry, converting it with toGameItemData; the
 * position argument is ignored.
 */
package app.user.action

import com.jaldevex.install.data.GameCollectItemData
import com.jaldevex.install.ui.home.DetailPageActivity
import com.jaldevex.install.ui.user.MyCollectionActivity

/**
 * 收藏页 item 正文点击事件处理器
 */
class CollectionItemClickHandler(
    private val activity: MyCollectionActivity
) : (GameCollectItemData, Int) -> Unit {

    override fun invoke(data: GameCollectItemData, position: Int) {
        DetailPageActivity.start(activity, data.toGameItemData(), 12345)
    }

}
