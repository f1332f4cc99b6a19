/*
 * Runnable that starts initialization of the first home page, index 0.
 */
package app.api

class InitialPageRunnable2(val fragment: HomeFragment) : Runnable {
    override fun run() {
        fragment.fragments[0].startInitialize()
    }
}
