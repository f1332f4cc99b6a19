/*
 * Changes the signed-in user's password on the server. Both passwords are hashed with Md5Util and
 * sent with the session token on the IO dispatcher. The task then awaits the reply and shows the
 * server's message as a long toast.
 */
package app.user.action

import android.text.Editable
import android.widget.Toast
import com.jaldevex.install.ui.user.ChangePasswordActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import java.util.HashMap
import app.imageutil.Md5Util

suspend fun CoroutineScope.changePasswordTask(activity: ChangePasswordActivity, oldPassword: Editable, newPassword: Editable) {
    val changePasswordRequest = async(Dispatchers.IO) {
        val map = HashMap<String, String>().apply {
            put("action", "edit_pwd")
            put("token", UserSession.loginInfo.token)
            // If Md5Util returns null, the assertion throws inside the async block, and await
            // rethrows it in the caller.
            put("old_pwd", Md5Util.md5(oldPassword.toString())!!)
            put("new_pwd", Md5Util.md5(newPassword.toString())!!)
        }
        ApiClient.requestApi(map, Object::class.java, ApiClient.gson)
    }
    val result = changePasswordRequest.await()
    Toast.makeText(activity, result.msg, Toast.LENGTH_LONG).show()
    result.status
}
