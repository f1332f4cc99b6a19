/*
 * Gives an activity a main-thread coroutine scope that is cancelled when the activity is
 * destroyed.
 */
package app.base

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.plus
import kotlin.coroutines.CoroutineContext

abstract class ScopedActivity : BaseActivity(), CoroutineScope {
    private val scope = MainScope()

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    init {
        this + CoroutineName(javaClass.simpleName)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling here stops every coroutine launched in this activity's scope once the
        // activity is destroyed.
        cancel()
    }
}
