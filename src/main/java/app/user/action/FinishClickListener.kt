/*
 * Closes the about screen when the bound view is clicked.
 */
package app.user.action

import android.view.View
import com.jaldevex.install.ui.user.AboutActivity

/**
 * 点击后关闭关于页面
 */
class FinishClickListener(private val activity: AboutActivity) : View.OnClickListener {

    override fun onClick(v: View?) {
        activity.finish()
    }
}
