/*
 * Posts form parameters to a fixed API endpoint and parses the JSON reply into an IntApiResult of
 * the requested payload class. An empty body, or an IO, JSON syntax or illegal-state failure, is
 * logged and turned into a fallback result with code 0 and a network-error message, so these
 * failures never throw to callers.
 */
package app.user.action

import app.net.api.HttpClient
import com.jaldevex.install.data.IntApiResult
import com.google.gson.Gson
import java.io.IOException
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import com.google.gson.JsonSyntaxException

object ApiClient {

    val gson = Gson()

    /**
     * Blocking call; the shown callers run it on Dispatchers.IO.
     */
    fun <T> requestApi(params: Map<String, String>, clazz: Class<T>, gson: Gson): IntApiResult<T> {

        try {
            val response = HttpClient.getInstance().post2("https://i.apiserver.example/api.html", params)
                .body?.string()

            if (response != null) {

                // ApiResultType gives Gson the full generic type, e.g. IntApiResult<Any> for
                // Any::class.java, which a plain Class would not carry.
                return gson.fromJson(response, ApiResultType(clazz))
            }

        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: JsonSyntaxException) {
            e.printStackTrace()
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }

        return IntApiResult(0, "网络连接错误")
    }

    class ApiResultType(private val rawClass: Class<*>) : ParameterizedType {

        override fun getActualTypeArguments(): Array<Type> = arrayOf(rawClass)

        override fun getOwnerType(): Type? = null

        override fun getRawType(): Type = IntApiResult::class.java
    }
}
