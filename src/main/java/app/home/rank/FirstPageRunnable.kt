/*
 * Starts the first rank page's initialization when the posted runnable runs.
 */
package app.home.rank

class FirstPageRunnable(private val fragment: RankDetailTabFragment) : Runnable {

    override fun run() {
        fragment.mFragmentList[0].startInitialize()
    }
}
