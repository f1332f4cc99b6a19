/*
 * Item callback that sends a toggleCollection request for the clicked entry on the IO dispatcher.
 * When the result's status is true, it reloads the activity's data on the activity's scope.
 */
package app.user.action

import app.api.toggleCollection
import com.jaldevex.install.data.BoolApiResult
import com.jaldevex.install.data.GameCollectItemData
import com.jaldevex.install.ui.user.MySubscribeActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class CollectItemClickHandler(private val activity: MySubscribeActivity) :
    Function2<GameCollectItemData, Int, Unit> {
    override fun invoke(collectItemData: GameCollectItemData, position: Int) {
        // A click is ignored while the previous request job is still active, so only one toggle
        // runs at a time.
        if (activity.actionJob == null || !activity.actionJob!!.isActive) {
            activity.actionJob = activity.launch {
                val apiResultDeferred = async(Dispatchers.IO) {
                    val apiResult: BoolApiResult<*> =
                        toggleCollection(UserSession.loginInfo.token, 2, collectItemData.id, 1)
                    apiResult
                }
                val apiResult = apiResultDeferred.await()
                if (apiResult.status) {
                    activity.loadData()
                }
            }
        }
    }
}
