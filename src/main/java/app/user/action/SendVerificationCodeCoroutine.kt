package app.user.action

import android.content.Intent
import android.widget.Toast
import com.jaldevex.install.ui.user.RecoverPasswordActivity
import com.jaldevex.install.ui.user.RecoverPasswordStep2Activity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * Sends the phone number with action backpwd, then shows the server's message as a long toast.
 */
suspend fun CoroutineScope.sendVerificationCode(
        activity: RecoverPasswordActivity,
        phoneRaw: String
) {
    // The request runs on IO; the toast is shown after await, in the caller's context.
    val ret = async(Dispatchers.IO) {
        val params = hashMapOf<String, String>().apply {
            put("action", "backpwd")
            put("phone", phoneRaw)
        }
        ApiClient.requestApi(params, Any::class.java, ApiClient.gson)
    }.await()
    Toast.makeText(activity, ret.msg, Toast.LENGTH_LONG).show()
    // The reply's data is the reset token that step 2 sends with the new password.
    if (ret.status == 1) activity.startActivity(Intent(activity, RecoverPasswordStep2Activity::class.java).putExtra("token", ret.data as String?))

}

/** Starts sendVerificationCode on the screen's scope; for Java callers. */
fun startSendVerificationCode(activity: RecoverPasswordActivity, phone: String) = activity.launch { sendVerificationCode(activity, phone) }
