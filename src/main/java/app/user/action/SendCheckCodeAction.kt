/*
 * Requests a verification code for the entered phone number.
 */
package app.user.action

import android.text.Editable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

class SendCheckCodeAction(private val phone: Editable) {

    fun execute(scope: CoroutineScope) {

        // The deferred is neither kept nor awaited, so execute returns at once and the reply is
        // discarded.
        scope.async(context = Dispatchers.IO) {

            val map = HashMap<String, String>()
            map["action"] = "register_sendcode"
            map["phone"] = phone.toString()
            ApiClient.requestApi(map, Any::class.java, ApiClient.gson)
        }
    }
}
