/*
 * Removes an entry from the collection screen: each tap launches a coroutine on the activity, runs
 * toggleCollection on the IO dispatcher, and reloads the list only when the response reports
 * success.
 */
package app.user.action

import app.api.toggleCollection
import com.jaldevex.install.data.GameCollectItemData
import com.jaldevex.install.ui.user.MyCollectionActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * 收藏页 item 取消收藏事件处理器
 */
class CollectionDeleteHandler(
    private val activity: MyCollectionActivity
) : (GameCollectItemData, Int) -> Unit {
    override fun invoke(data: GameCollectItemData, position: Int) {
        //协程还存活，正在进行调用，跳出
        if (activity?.actionJob != null && activity.actionJob!!.isActive) {
            return
        }

        activity.actionJob = activity.launch {
            // 取消收藏
            val userFavoriteDef = async(Dispatchers.IO) {
                toggleCollection(UserSession.loginInfo.token, 1, data.id, 1)
            }

            val userFavorite = userFavoriteDef.await()
            if (userFavorite.status) {
                activity.loadData()
            }
        }
    }
}
