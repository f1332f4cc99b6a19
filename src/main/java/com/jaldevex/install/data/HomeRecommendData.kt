/*
 * Holds banner items and recommendation lines for the home page.
 */
package com.jaldevex.install.data

data class HomeRecommendData(
    val bannerData: List<HomeItemData>,
    val lineData: List<RecommendLineData>
)
