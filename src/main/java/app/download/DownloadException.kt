package app.download

import java.io.IOException

/**
 * An IOException subtype with a message, used for download failures.
 */
class DownloadException(message: String?, cause: Throwable? = null) : IOException(message, null)
