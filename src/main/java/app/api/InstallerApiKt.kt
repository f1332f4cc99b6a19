/*
 * Blocking HTTP helpers for the game list, comments, likes and collection status, each parsing the
 * JSON reply with one shared Gson. Each function sends one request through the HttpClient
 * singleton and reads the whole body as text. It hands that text to Gson with a TypeToken that
 * keeps the generic result type. An empty body or any thrown exception falls back to an empty or
 * failed result object rather than propagating. Because the calls block, callers must run them off
 * the main thread, as the IO dispatcher in LateInitFragment does for its own work.
 */
package app.api

import app.user.action.UserSession
import app.net.api.HttpClient
import com.jaldevex.install.data.BoolApiResult
import com.jaldevex.install.data.CodeApiResult
import com.jaldevex.install.data.GameCommentListData
import com.jaldevex.install.data.GamePageListData
import com.jaldevex.install.data.IntApiResult
import com.jaldevex.install.data.KeyValue
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

/**
 * Gson is built once, on first use, and reused by every parser here.
 */
private val lazyGson: Gson by lazy {
    Gson()
}

fun getGson(): Gson = lazyGson

/**
 * Group, type and page are inserted into the query string as given, so callers must pass values
 * already safe for a URL.
 */
fun getGamePageList(group: String, type: String, page: Int): BoolApiResult<GamePageListData> {
    try {
        val text = HttpClient.getInstance()
            .get2("https://api3.gamehub.example/installer/androidlist?group=$group&type=$type&page=$page")
            .body?.string() ?: ""
        if (text.isNotEmpty()) {
            // The anonymous TypeToken subclass keeps the nested generic arguments, which a plain
            // class literal would lose.
            return getGson().fromJson(text, object: TypeToken<BoolApiResult<GamePageListData>>() {}.type)
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return BoolApiResult.empty()
}

/**
 * Requests ten comments per page. Every parsed comment in both the normal list and the hot list is
 * then marked liked or not for this game.
 */
fun getCommentList(gameId: String, pageNo: Int): IntApiResult<GameCommentListData> {
    val params = JsonObject()
    params.addProperty("conId", gameId)
    params.addProperty("pageNo", pageNo)
    params.addProperty("pageSize", 10)
    params.addProperty("appId", 12)
    params.addProperty("style", 1)
    try {
        val text = HttpClient.getInstance().postJson("https://comment2.gamehub.example/api/List", params.toString())
            .body?.string() ?: ""
        if (text.isNotEmpty()) {
            // If data or either list is null, the safe calls skip marking and the parsed result is
            // still returned.
            val result = getGson().fromJson<IntApiResult<GameCommentListData>>(text, object: TypeToken<IntApiResult<GameCommentListData>>(){}.type)
            result.data?.list?.forEach {
                it.initIsLiked(gameId)
            }
            result.data?.hotList?.forEach {
                it.initIsLiked(gameId)
            }
            return result
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return IntApiResult.empty()
}

/**
 * A null or empty hfId leaves the hfId field out of the body entirely.
 */
fun submitComment(gameId: String, title: String, content: String, hfId: String?): CodeApiResult<Map<String, String>> {
    val params = JsonObject()
    params.addProperty("appId", 12)
    params.addProperty("conId", gameId)
    params.addProperty("title", title)
    params.addProperty("content", content)
    if (!hfId.isNullOrEmpty()) {
        params.addProperty("hfId", hfId)
    }
    params.addProperty("platform", 3)

    val token = UserSession.loginInfo.token

    try {
        // An empty token sends the request without the authorizationapp header. Otherwise the
        // token travels in that header.
        val text = if (token.isEmpty()) {
                HttpClient.getInstance().postJson("https://comment2.gamehub.example/api/Submit", params.toString())
            } else {
                HttpClient.getInstance().postJson("https://comment2.gamehub.example/api/Submit", params.toString(), KeyValue("authorizationapp", token))
            }.body?.string() ?: ""
        if (text.isNotEmpty()) {
            return getGson().fromJson(text, object: TypeToken<CodeApiResult<Map<String, String>>>(){}.type)
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return CodeApiResult.empty()
}

/**
 * The fixed type value "ding" marks this as a like vote on the given comment.
 */
fun likeComment(commentId: String): CodeApiResult<Boolean> {
    val params = JsonObject()
    params.addProperty("type", "ding")
    params.addProperty("commentId", commentId)
    try {
        val text = HttpClient.getInstance().postJson("https://comment2.gamehub.example/api/DingCai", params.toString())
            .body?.string() ?: ""
        if (text.isNotEmpty()) {
            return getGson().fromJson(text, object: TypeToken<CodeApiResult<Boolean>>(){}.type)
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return CodeApiResult.empty()
}

/**
 * An isCollected of 0 selects the add endpoint and 1 selects the delete endpoint. Any other value
 * leaves the URL empty.
 */
fun toggleCollection(token: String, type: Int, gameId: String, isCollected: Int): BoolApiResult<*> {
    val url = when (isCollected) {
        0 -> "https://api3.gamehub.example/installer/collectionadd?token=$token&type=$type&gid=$gameId"
        1 -> "https://api3.gamehub.example/installer/collectiondelete?token=$token&type=$type&gid=$gameId"
        else -> ""
    }

    try {
        val text = HttpClient.getInstance().get2(url)
            .body?.string() ?: ""
        if (text.isNotEmpty()) {
            // The raw class is passed here, so the data field keeps no generic type information.
            return getGson().fromJson(text, BoolApiResult::class.java)
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    // Unlike the other helpers, a failure here returns false with a fixed message instead of
    // BoolApiResult.empty().
    return BoolApiResult<Any>(false, "网络连接错误")
}

/**
 * The returned data integer is the server's collection state for this game.
 */
fun getCollectionStatus(token: String, type: Int, gameId: String): BoolApiResult<Int> {
    try {
        val text = HttpClient.getInstance().get2("https://api3.gamehub.example/installer/collectionstatus?token=$token&type=$type&gid=$gameId")
            .body?.string() ?: ""
        if (text.isNotEmpty()) {
            return getGson().fromJson(text, object: TypeToken<BoolApiResult<Int>>(){}.type)
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return BoolApiResult.empty()
}
