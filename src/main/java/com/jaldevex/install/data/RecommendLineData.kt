/*
 * Groups a titled row of GameItemData entries with an integer type code.
 */
package com.jaldevex.install.data

data class RecommendLineData(
    val title: String,
    val type: Int,
    val data: List<GameItemData>
)
