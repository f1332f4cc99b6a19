package app.download

/**
 * Download events for the screens, each keyed by the task's download URL. progress is a fraction
 * from 0 to 1 and path is the saved file. Every method defaults to doing nothing.
 */
interface DownloadListener2 {
    fun onStart(url: String?) {}

    fun onPause(url: String?) {}

    fun onProgress(url: String?, size: Long, progress: Float) {}

    fun onComplete(url: String?, path: String?) {}

    fun onError(url: String?, msg: String?) {}
}
