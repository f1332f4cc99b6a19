/*
 * Process-wide holder for loaded home data and info, a home tab enum where only RECOMMEND has a
 * non-empty tabParam, and a lazily created Gson.
 */
package app.api

import com.google.gson.Gson
import com.jaldevex.install.data.HomeData
import com.jaldevex.install.data.HomeInfo

object HomeRepository {
    var homeData: HomeData? = null

    var homeInfo = HomeInfo()

    enum class HomeTab(val tabParam: String) {
        RECOMMEND("hotpro"),
        GAME(""),
        APPLICATION(""),
        RANK(""),
        COLLECTION("");
    }

    val gsonLazy = lazy { Gson() }
    private val gson by gsonLazy

}
