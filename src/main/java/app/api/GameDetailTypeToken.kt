/*
 * Captures the nested generic result type for parsing game detail responses.
 */
package app.api

import com.jaldevex.install.data.BoolApiResult
import com.jaldevex.install.data.GameDetailData
import com.google.gson.reflect.TypeToken

class GameDetailTypeToken : TypeToken<BoolApiResult<GameDetailData>>()
