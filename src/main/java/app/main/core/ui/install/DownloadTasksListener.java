package app.main.core.ui.install;

import android.os.Handler;

import app.download.DownloadListener2;

/**
 * Tells a task or search screen, through its handler (message 1), that a download started,
 * paused, finished or failed, so it reloads the task states. Progress shows on the screen's own
 * polling.
 */
public class DownloadTasksListener implements DownloadListener2 {
    private final Handler handler;

    public DownloadTasksListener(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onStart(String url) {
        handler.sendEmptyMessage(1);
    }

    @Override
    public void onPause(String url) {
        handler.sendEmptyMessage(1);
    }

    @Override
    public void onProgress(String url, long size, float progress) {
    }

    @Override
    public void onComplete(String url, String path) {
        handler.sendEmptyMessage(1);
    }

    @Override
    public void onError(String url, String msg) {
        handler.sendEmptyMessage(1);
    }
}
