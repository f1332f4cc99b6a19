/*
 * Keeps one app-wide, nullable Context in a mutable static field.
 */
package app.imageutil

import android.content.Context

object AppContextHolder {
    @JvmField
    var appContext: Context? = null
}
