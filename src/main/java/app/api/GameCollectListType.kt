/*
 * Carries the List<GameCollectItemData> type for Gson, because type erasure would otherwise lose
 * it.
 */
package app.api

import com.jaldevex.install.data.GameCollectItemData
import com.google.gson.reflect.TypeToken

class GameCollectListType : TypeToken<List<GameCollectItemData>>()
