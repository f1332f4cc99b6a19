/*
 * Changes the signed-in user's nickname on the server. The suspending task builds and sends the
 * request on the IO dispatcher, awaits the reply and shows its message as a long toast.
 * startChangeNickname starts that task in the activity's own coroutine scope.
 */
package app.user.action

import android.widget.Toast
import com.jaldevex.install.ui.user.ChangeNicknameActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import java.util.HashMap

suspend fun CoroutineScope.changeNicknameTask(activity: ChangeNicknameActivity, nickname: String) {
    val changeNicknameRequest = async(Dispatchers.IO) {
        val map = HashMap<String, String>().apply {
            put("action", "edit_nickname")
            // The token is read from UserSession when the IO block runs, not when the task is
            // launched.
            put("token", UserSession.loginInfo.token)
            put("nickname", nickname)
        }
        ApiClient.requestApi(map, Object::class.java, ApiClient.gson)
    }
    val result = changeNicknameRequest.await()
    Toast.makeText(activity, result.msg, Toast.LENGTH_LONG).show()
    result.status
}

/** Starts changeNicknameTask on the screen's scope; for Java callers. */
fun startChangeNickname(activity: ChangeNicknameActivity, nickname: String) = activity.launch { changeNicknameTask(activity, nickname) }
