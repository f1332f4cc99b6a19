/*
 * Dialog button handler that closes the dialog, then asks the user info screen to cancel the user,
 * whichever button it is attached to.
 */
package app.user.action

import android.content.DialogInterface
import com.jaldevex.install.ui.user.UserInfoActivity

class ConfirmLogoutListener(private val activity: UserInfoActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        activity.cancelUser()
    }
}
