/*
 * Holds a download's index and remaining count, saved to a file as "index,remaining".
 */
package app.download

import java.io.File

data class DownloadBreakPoint(
        @Volatile var index: Long,
        @Volatile var remaining: Long) {

    fun save(file: File) {
        synchronized(this) { file.writeText("$index,$remaining") }
    }
}
