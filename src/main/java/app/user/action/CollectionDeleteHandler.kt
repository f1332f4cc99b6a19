package app.user.action

import app.api.ApiService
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
        if (activity?.pendingJob != null && activity.pendingJob!!.isActive) {
            return
        }

        activity.pendingJob = activity.launch {
            // 取消收藏
            val userFavoriteDef = async(Dispatchers.IO) {
                ApiService.toggleCollection(LoginSession.loginInfo.token, 1, data.id, 1)
            }

            val userFavorite = userFavoriteDef.await()
            // The list reloads only after a successful toggle; a failure shows nothing.
            if (userFavorite.status) {
                MyCollectionActivity.refreshData(activity)
            }
        }
    }
}
