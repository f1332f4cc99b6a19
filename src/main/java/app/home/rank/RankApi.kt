/*
 * Fetches one page of a ranking list over HTTP and parses the JSON body into a BoolApiResult. It
 * falls back to an empty result whenever the body is missing or the request or parsing throws.
 */
package app.home.rank

import app.net.api.HttpClient
import com.jaldevex.install.data.BoolApiResult
import com.jaldevex.install.data.RankItemData
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class RankApi {

    companion object {
        val gson: Gson by lazy {
            Gson()
        }

        fun fetchRankList(group: String, period: String, page: Int): BoolApiResult<List<RankItemData>>{
            try {
                val response =
                    HttpClient.getInstance().get2("https://api.installer.example/installer/roll?group=$group&period=$period&page=$page")
                val body = response.body?.string()
                if(!body.isNullOrEmpty()) {
                    // The anonymous TypeToken keeps the nested generic type, so Gson builds
                    // RankItemData elements instead of untyped maps.
                    return gson.fromJson<BoolApiResult<List<RankItemData>>>(body, object : TypeToken<BoolApiResult<List<RankItemData>>>() {}.type) as BoolApiResult<List<RankItemData>>
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Reached on a null or empty body and after any caught exception.
            return BoolApiResult.empty()
        }
    }
}
