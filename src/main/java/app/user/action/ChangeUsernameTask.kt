/*
 * Changes the signed-in user's login name on the server, following the same flow as the nickname
 * task. The map with action, token and new name is sent on the IO dispatcher. The reply's message
 * is shown as a toast, and startChangeUsername launches the task in the activity's scope.
 */
package app.user.action

import android.widget.Toast
import com.jaldevex.install.ui.user.ChangeUsernameActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import java.util.HashMap

suspend fun CoroutineScope.changeUsernameTask(activity: ChangeUsernameActivity, username: String) {
    val changeUsernameRequest = async(Dispatchers.IO) {
        val map = HashMap<String, String>().apply {
            put("action", "edit_username")
            put("token", UserSession.loginInfo.token)
            // The name is sent exactly as given; no emptiness or length check is made here.
            put("username", username)
        }
        ApiClient.requestApi(map, Object::class.java, ApiClient.gson)
    }
    val result = changeUsernameRequest.await()
    Toast.makeText(activity, result.msg, Toast.LENGTH_LONG).show()
    result.status
}

/** Starts changeUsernameTask on the screen's scope; for Java callers. */
fun startChangeUsername(activity: ChangeUsernameActivity, username: String) = activity.launch { changeUsernameTask(activity, username) }
