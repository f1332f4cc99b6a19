/*
 * Sends the caller-built params to the API on the IO dispatcher, waits for the reply and toasts
 * its message on the activity.
 */
package app.user.action

import android.widget.Toast
import com.jaldevex.install.ui.user.UserInfoActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

/**
 * 绑定第三方账号
 */
class BindThirdPartyAction(private val activity: UserInfoActivity, private val params: HashMap<String, String>) {

    suspend fun execute(scope: CoroutineScope) {

        val bindingRequest = scope.async(context = Dispatchers.IO) {
            // Any::class.java is passed since only the message is used, not the payload.
            ApiClient.requestApi(params, Any::class.java, ApiClient.gson)
        }
        val result = bindingRequest.await()
        Toast.makeText(activity, result.msg, Toast.LENGTH_LONG).show()
    }
}
