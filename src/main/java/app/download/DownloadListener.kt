package app.download

/**
 * Download lifecycle callbacks, each keyed by the download name. onFinish receives the local path
 * of the saved file.
 */
interface DownloadListener {

    /**
     * 下载开始
     * @param name 下载名
     */
    fun onStart(name: String)

    /**
     * 下载暂停
     * @param name 下载名
     */
    fun onPause(name: String)

    /**
     * 下载进度
     * @param name 下载名
     * @param current 当前下载大小
     * @param length 文件总大小
     */
    fun onProgress(name: String, current: Long, length: Long)

    /**
     * 下载出错
     * @param name 下载名
     * @param e 错误
     */
    fun onError(name: String, e: Exception)

    /**
     * 下载完成
     * @param name 下载名
     * @param file 下载保存的本地文件
     */
    fun onFinish(name: String, file: String)
}
