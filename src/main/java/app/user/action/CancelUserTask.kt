/*
 * Sends a request map, built whole by the caller, on the IO dispatcher. It then awaits the reply
 * in the caller's scope and shows the server's message as a long toast.
 */
package app.user.action

import android.widget.Toast
import com.jaldevex.install.ui.user.UserInfoActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import java.util.HashMap

suspend fun CoroutineScope.cancelUserTask(activity: UserInfoActivity, userMap: HashMap<String, String>) {
    val cancelUserRequest = async(Dispatchers.IO) { ApiClient.requestApi(userMap, Object::class.java, ApiClient.gson) }
    val result = cancelUserRequest.await()
    Toast.makeText(activity, result.msg, Toast.LENGTH_LONG).show()
}
