/*
 * Toggles whether the item shown in DetailPageActivity is collected when the collection icon is
 * clicked. A click is dropped unless fragment 0 has finished initializing, no earlier toggle job
 * is still active and UserSession.requireLogin passes. toggleCollection then runs on the IO
 * dispatcher, and its status decides both the icon and the activity's collected flag.
 */
package app.api

import android.view.View
import android.widget.ImageView
import app.base.LateInitFragment
import app.user.action.UserSession
import com.jaldevex.install.ui.home.DetailPageActivity
import com.suixininstall.tool.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class CollectionClickListener(val activity: DetailPageActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Ignore clicks until the first page is initialized or while a request is still running
        val mainFragment = activity.mFragmentList[0] as LateInitFragment
        if (!mainFragment.initDone) {
            return
        }
        if (activity.collectionJob?.isActive == true) {
            return
        }
        val login = UserSession.requireLogin(activity)
        if (!login) {
            return
        }
        activity.launch {
            val newCollected = async(Dispatchers.IO) {
                toggleCollection(
                    UserSession.loginInfo.token,
                    1,
                    DetailPageActivity.itemData.id,
                    if (activity.collected) {
                        1
                    } else {
                        0
                    }
                )
            }.await()

            // A successful call flips the icon and a failed one keeps it. For example, if the item
            // is collected and the status is false, to becomes true and the selected icon stays.
            val to = if (activity.collected) {
                !newCollected.status
            } else {
                newCollected.status
            }
            activity.findViewById<ImageView>(R.id.iv_collection).setImageResource(
                if (to)
                    R.drawable.ic_select_36
                else
                    R.drawable.ic_unselect_36
            )
            if (newCollected.status) {
                activity.collected = !activity.collected
            }
        }.also {
            // Storing the job lets the isActive check above reject clicks until this request
            // finishes.
            activity.collectionJob = it
        }
    }
}
