/*
 * Groups optional recommendation, game and app sections for one screen.
 */
package com.jaldevex.install.data

data class HomeInfo(
    var recommendData: HomeRecommendData? = null,
    var gameData: List<HomeGameData>? = null,
    var appData: List<HomeGameData>? = null
)
