/*
 * Nullable lists of home-screen items grouped by section, plus named banner groups, each holding
 * their own item list.
 */
package com.jaldevex.install.data

data class HomeData(
    var flash: List<HomeItemData>? = null,
    var hotPro: List<HomeItemData>? = null,
    var dailyPro: List<HomeItemData>? = null,
    var hotApp: List<HomeItemData>? = null,
    var overseas: List<HomeItemData>? = null,
    var bottomByType: List<TypedListData>? = null
) {
    /**
     * Pairs a banner name with the items shown under it.
     */
    data class TypedListData(
        var bannerName: String,
        var list: List<HomeItemData>? = null
    )
}
