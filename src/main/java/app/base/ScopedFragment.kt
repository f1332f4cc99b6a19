/*
 * Gives fragments a main-thread coroutine scope named after the concrete class, cancelled in
 * onDestroy. The scope is rebuilt on demand after cancellation. View teardown is passed on to
 * releaseViews.
 */
package app.base

import androidx.fragment.app.Fragment
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.plus

abstract class ScopedFragment : Fragment() {
    private var scope: CoroutineScope = MainScope() + CoroutineName(javaClass.simpleName)

    // Recreates the scope when the previous one has been cancelled
    fun getScope(): CoroutineScope {
        if (!scope.isActive) {
            scope = MainScope() + CoroutineName(javaClass.simpleName)
        }
        return scope
    }

    override fun onDestroy() {
        super.onDestroy()
        // After this cancellation, any later getScope call returns a fresh scope rather than a
        // dead one.
        getScope().cancel()
    }

    open fun releaseViews() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Subclasses drop view references here, since the fragment can outlive its view.
        releaseViews()
    }
}
