/*
 * Click listener that finishes the given MySubscribeActivity, whichever view it is attached to.
 */
package app.user.action

import android.view.View
import com.jaldevex.install.ui.user.MySubscribeActivity

class CloseClickListener(private val activity: MySubscribeActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.finish()
    }
}
