/*
 * Captures the generic list type so Gson can rebuild collection items.
 */
package app.api

import com.jaldevex.install.data.GameCollectItemData
import com.google.gson.reflect.TypeToken

class CollectItemListType : TypeToken<List<GameCollectItemData>>()
