/*
 * Submits a new password for the recovery flow and toasts the server's reply. The request runs on
 * the IO dispatcher while execute suspends on it.
 */
package app.user.action

import android.text.Editable
import android.widget.Toast
import app.imageutil.Md5Util
import com.jaldevex.install.ui.user.RecoverPasswordStep2Activity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

class ChangePasswordAction(private val activity: RecoverPasswordStep2Activity, private val password: Editable) {

    suspend fun execute(scope: CoroutineScope) {

        /**
         * 修改密码
         */
        val changePasswordRequest = scope.async(context = Dispatchers.IO) {

            val map = HashMap<String, String>()
            // The map carries this action name, the activity's token (empty when null) and the
            // hashed password.
            map["action"] = "backpwd_sub"
            map["token"] = activity.token.orEmpty()
            // The typed text is MD5-hashed before sending; the !! throws if md5 returns null.
            map["password"] = Md5Util.md5(password.toString())!!
            ApiClient.requestApi(map, Any::class.java, ApiClient.gson)
        }

        val results = changePasswordRequest.await()
        Toast.makeText(activity, results.msg, Toast.LENGTH_LONG).show()
    }
}
