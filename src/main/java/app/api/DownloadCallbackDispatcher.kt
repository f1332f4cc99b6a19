package app.api

import app.download.DownloadListener2

/**
 * Sends each download event to every home page. Pages whose presenter is still null are skipped,
 * so they miss those events.
 */
class DownloadCallbackDispatcher(val home: HomeFragment) : DownloadListener2 {
    override fun onDownloadStart(url: String) {
        for (value in home.fragments) {
            value.presenter?.onDownloadStart(url)
        }
    }

    override fun onDownloadComplete(url: String) {
        for (value in home.fragments) {
            value.presenter?.onDownloadComplete(url)
        }
    }

    override fun onDownloadProgress(url: String, downloadedSize: Long, progress: Float) {
        for (value in home.fragments) {
            value.presenter?.onDownloadProgress(url, downloadedSize, progress)
        }
    }

    override fun onDownloadError(url: String, errorMsg: String?) {
        for (value in home.fragments) {
            value.presenter?.onDownloadError(url, errorMsg)
        }
    }
}
