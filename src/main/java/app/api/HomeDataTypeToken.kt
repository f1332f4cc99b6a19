/*
 * Gson type token that keeps the generic BoolApiResult<HomeData> type for parsing.
 */
package app.api

import com.google.gson.reflect.TypeToken
import com.jaldevex.install.data.BoolApiResult
import com.jaldevex.install.data.HomeData

class HomeDataTypeToken : TypeToken<BoolApiResult<HomeData>>()
