/*
 * Reuses the GameListFragment screen for the "soft" group: banner setup, tab titles and pager
 * wiring are inherited, and only the initial request and the arguments given to the three child
 * lists change.
 */
package app.api

import android.os.Bundle

class SoftListFragment: GameListFragment() {
    override fun setupContent() {}

    /**
     * Same rule as the parent: both fields are set only when status is true and both lists are
     * present.
     */
    override suspend fun doInitialize() {
        with (getGamePageList("soft", "pro", 1)) {
            if (status && data?.flash != null && data?.list != null) {
                mFlashData = data.flash
                mFirstPageData = data.list!!
            }
        }
    }

    /**
     * Tab order stays pro, new, hot to match the inherited titles; only the pro tab gets the
     * fetched first page.
     */
    override fun createFragments() {
        val init = mFirstPageData.toTypedArray()
        this.mFragments = arrayOf(
            HomeGameListFragment().apply {
                arguments = Bundle().apply {
                    this.putString("group", "soft")
                    this.putString("type", "pro")
                    this.putParcelableArray("init", init) }
            },
            HomeGameListFragment().apply {
                arguments = Bundle().apply {
                    this.putString("group", "soft"); this.putString("type", "new") }
            },
            HomeGameListFragment().apply {
                arguments = Bundle().apply {
                    this.putString("group", "soft"); this.putString("type", "hot") }
            })
    }
}
