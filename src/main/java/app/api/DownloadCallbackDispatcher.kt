/*
 * Forwards download events to the pages held by a HomeFragment. Each of the four callbacks walks
 * home.fragments in list order and passes the same arguments on to that page's downloadListener.
 * Pages whose listener is null are skipped.
 */
package app.api

import app.download.DownloadListener2

class DownloadCallbackDispatcher(val home: HomeFragment) : DownloadListener2 {
    override fun onStart(url: String?) {
        for (value in home.fragments) {
            value.downloadListener?.onStart(url)
        }
    }

    override fun onComplete(url: String?, path: String?) {
        for (value in home.fragments) {
            value.downloadListener?.onComplete(url, path)
        }
    }

    override fun onProgress(url: String?, downloadedSize: Long, progress: Float) {
        for (value in home.fragments) {
            value.downloadListener?.onProgress(url, downloadedSize, progress)
        }
    }

    override fun onError(url: String?, errorMsg: String?) {
        for (value in home.fragments) {
            value.downloadListener?.onError(url, errorMsg)
        }
    }
}
