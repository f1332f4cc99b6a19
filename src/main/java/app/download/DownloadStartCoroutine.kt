/*
 * Prepares a four-part resumable download. It first fetches the remote length and name off the
 * main thread. It then checks free space and sizes a temporary file. Finally it loads or rebuilds
 * one breakpoint per part and starts a job for each. Any failure before the jobs start is reported
 * once through the task's listener and ends the call. The caller must assign scope before
 * invoking.
 */
package app.download

import android.os.Environment
import android.os.StatFs
import app.net.api.HttpClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import okhttp3.Response

internal class DownloadStartCoroutine(
    private val task: DownloadTask2
) {
    lateinit var scope: CoroutineScope

    /**
     * Keeps only the final path component, so "a/b/c.zip" gives "c.zip", while "." or ".." give an
     * empty string, which leaves the existing file name in place.
     */
    private fun lastPathSegment(name: String): String {
        val base = File(name).name
        return if (base == "." || base == "..") "" else base
    }

    suspend operator fun invoke() {
        // A thrown request leaves length 0 and name empty, and a null body also gives length 0.
        val fileInfoDeferred = scope.async(Dispatchers.IO) {
            var contentLength = 0L
            var fileName = ""
            var response: Response? = null
            try {
                response = HttpClient.getInstance().get2(task.mFilePoint.url)
                response?.let {
                    contentLength = it.body?.contentLength() ?: 0L
                    fileName = task.readFileName(it)
                    if (fileName.isEmpty()) {
                        // Falls back to a name derived from the final request's URL path, which
                        // after redirects may differ from the requested URL.
                        fileName = DownloadManager.getFileName(it.request.url.toUrl().path)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                try {
                    // Only headers are needed, so the response is closed without reading the body.
                    response?.close()
                } catch (_: Exception) {
                }
            }
            RemoteFileInfo(contentLength, fileName)
        }

        val fileInfo = fileInfoDeferred.await()
        // OkHttp reports -1 for an unknown length and a failed request leaves 0; both stop here.
        if (fileInfo.contentLength <= 0L) {
            task.listener.onError(
                task.mFilePoint.url,
                DownloadException("获取文件长度失败")
            )
            return
        }
        task.contentLength = fileInfo.contentLength
        val remoteFileName = lastPathSegment(fileInfo.fileName)
        if (remoteFileName.isNotEmpty()) {
            task.mFilePoint.fileName = remoteFileName
        }

        // 检查设备内存
        val rootPath = Environment.getExternalStorageDirectory()
        val statFs = StatFs(rootPath.absolutePath)
        val availableSpace = statFs.availableBytes
        // Compares against free bytes at the external storage root, not at savePath.
        if (availableSpace < fileInfo.contentLength) {
            task.listener.onError(
                task.mFilePoint.url,
                DownloadException("设备内存不足")
            )
            return
        }

        // 创建临时文件
        task.tempFile = File(task.mFilePoint.savePath, "${task.mFilePoint.fileName}.tmp")

        val randomFileDeferred = scope.async(Dispatchers.IO) {
            try {
                // A missing temp file means any saved breakpoints are stale, so they are deleted
                // and the scan below rebuilds them.
                if (!task.tempFile.exists()) {
                    task.tempFiles.forEach {
                        if (it.exists()) {
                            it.delete()
                        }
                    }
                }
                if (!task.tempFile.parentFile.exists()) {
                    task.tempFile.parentFile.mkdirs()
                    task.tempFile.createNewFile()
                }

                // Sizes the file to the full length up front, before any part writes to it.
                RandomAccessFile(task.tempFile, "rw").apply {
                    setLength(fileInfo.contentLength)
                }
            } catch (e: IOException) {
                null
            }
        }

        val randomFile = randomFileDeferred.await()
        if (randomFile == null) {
            task.listener.onError(
                task.mFilePoint.url,
                DownloadException("创建临时文件失败")
            )
            return
        }

        task.randomFile = randomFile

        // 判断是否需要更新断点
        var needUpdate = false

        // Each breakpoint file must hold exactly two comma-separated longs. The first missing or
        // unparsable one stops the scan and forces all four to be rebuilt.
        for (i in 0..3) {
            val tempFile = task.tempFiles[i]
            val content = try {
                tempFile.readBytes()
            } catch (e: IOException) {
                e.printStackTrace()
                null
            }
            val array = String(content ?: ByteArray(0)).split(",")
            val range = try {
                if (array.size == 2) {
                    DownloadBreakPoint(index = array[0].toLong(), remaining = array[1].toLong())
                } else {
                    null
                }
            } catch (e: NumberFormatException) {
                null
            }

            task.ranges[i] = range
            if (!task.tempFiles[i].exists() || task.ranges[i] == null) {
                needUpdate = true
                break
            }
        }

        // 重新设置断点
        if (needUpdate) {
            // For length 10, range is 2, giving (0,2), (2,2), (4,2) and (6,4). The last part takes
            // the remainder, so the part sizes sum to the length.
            val range = fileInfo.contentLength / 4
            for (i in 0..3) {
                val start = i * range
                val end = if (i == 3) fileInfo.contentLength - 3 * range else range
                val item = DownloadBreakPoint(
                    start,
                    end
                )
                item.save(task.tempFiles[i])
                task.ranges[i] = item
            }
        }

        for (i in 0..3) {
            // Every index was filled either from a saved breakpoint or by the rebuild, so the
            // non-null assertion holds.
            task.jobs[i] = task.download(i, task.ranges[i]!!)
        }
    }
}
