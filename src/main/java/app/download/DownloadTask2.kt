package app.download

import app.net.api.HttpClient
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import okhttp3.Response
import java.io.File
import java.io.RandomAccessFile

/**
 * One file being downloaded in four ranged parts. DownloadStartCoroutine prepares the temporary
 * file and the break points; download() fetches one part and writes it at its own offset. When all
 * parts are done the temporary file becomes the named file and the listener hears onFinish.
 */
class DownloadTask2(url: String, savePath: File, val listener: DownloadListener, private val scope: CoroutineScope) {
    class FilePoint(val url: String, var fileName: String, val savePath: File)

    val mFilePoint = FilePoint(url, DownloadManager.getFileName(url), savePath)
    var contentLength = 0L
    lateinit var tempFile: File
    lateinit var randomFile: RandomAccessFile
    val ranges = arrayOfNulls<DownloadBreakPoint>(4)
    val jobs = arrayOfNulls<Job>(4)
    private var startJob: Job? = null
    private var lastReport = 0L
    private var finished = false

    /** The break-point file of each part, beside the temporary file. */
    val tempFiles: List<File>
        get() = (0..3).map { File(mFilePoint.savePath, "${mFilePoint.fileName}.bp$it") }

    fun start() {
        startJob = scope.launch {
            val coroutine = DownloadStartCoroutine(this@DownloadTask2)
            coroutine.scope = this
            coroutine()
        }
    }

    /** Stops every part; the break points already saved let a later start resume. */
    fun pause() {
        startJob?.cancel()
        jobs.forEach { it?.cancel() }
    }

    /** The name from Content-Disposition, or "" when the server gives none. */
    fun readFileName(response: Response): String {
        val disposition = response.header("Content-Disposition") ?: return ""
        val match = Regex("filename=\"?([^\";]+)\"?").find(disposition) ?: return ""
        return match.groupValues[1].trim()
    }

    /** A part belongs to the start job that asks for it, so a pause that lands while the parts are being started stops them too. */
    suspend fun download(index: Int, range: DownloadBreakPoint): Job = scope.launch(Dispatchers.IO + currentCoroutineContext()[Job]!!) {
        try {
            if (range.remaining > 0) {
                HttpClient.getInstance().fetchRange(mFilePoint.url, range.index, range.index + range.remaining - 1).use { response ->
                    // A whole-file answer to a part request would be written at the wrong offset.
                    if (response.code != 206) {
                        throw DownloadException("服务器不支持断点续传")
                    }
                    val input = response.body!!.byteStream()
                    val buffer = ByteArray(8192)
                    val breakPointFile = tempFiles[index]
                    while (isActive && range.remaining > 0) {
                        val read = input.read(buffer, 0, minOf(buffer.size.toLong(), range.remaining).toInt())
                        if (read < 0) break
                        synchronized(randomFile) {
                            randomFile.seek(range.index)
                            randomFile.write(buffer, 0, read)
                        }
                        synchronized(range) {
                            range.index += read
                            range.remaining -= read
                        }
                        range.save(breakPointFile)
                        reportProgress(false)
                    }
                }
            }
            if (isActive) {
                finishIfDone()
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // A paused part whose connection then drops is no download error.
            if (!isActive) return@launch
            e.printStackTrace()
            jobs.forEach { if (it != coroutineContext[Job]) it?.cancel() }
            listener.onError(mFilePoint.url, e)
        }
    }

    private fun reportProgress(force: Boolean) {
        val now = System.currentTimeMillis()
        if (force || now - lastReport >= 200) {
            lastReport = now
            val remaining = ranges.sumOf { it?.remaining ?: 0L }
            listener.onProgress(mFilePoint.url, contentLength - remaining, contentLength)
        }
    }

    @Synchronized
    private fun finishIfDone() {
        if (finished || ranges.any { it == null || it.remaining > 0 }) return
        finished = true
        randomFile.close()
        val target = File(mFilePoint.savePath, mFilePoint.fileName)
        target.delete()
        tempFile.renameTo(target)
        tempFiles.forEach { it.delete() }
        reportProgress(true)
        listener.onFinish(mFilePoint.url, target.absolutePath)
    }
}
