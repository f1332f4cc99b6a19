/*
 * Carries the remote length and file name from the header request.
 */
package app.download

data class RemoteFileInfo(
    val contentLength: Long,
    val fileName: String
)
