/*
 * Back-button handler for the collection screen; any click finishes the activity it was built
 * with.
 */
package app.user.action

import android.view.View
import com.jaldevex.install.ui.user.MyCollectionActivity

/**
 * 收藏界面返回点击事件
 */
class FinishClickListener2(
    private val activity: MyCollectionActivity
) : View.OnClickListener {

    override fun onClick(v: View?) {
        activity.finish()
    }
}
