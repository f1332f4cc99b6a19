/*
 * Pairs a nullable list of flash items with a nullable list of rank items.
 */
package com.jaldevex.install.data

data class GamePageListData(
    val flash: List<HomeItemData>?,
    val list: List<RankItemData>?
)
