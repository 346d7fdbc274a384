package com.calmevel.zilihj.net;

import android.os.Handler;
import android.os.Looper;

/**
 * Listener of one download. HttpApi reports from its worker thread; each report is handed on to
 * the on* methods on the main thread.
 */
public abstract class FileDownloadCallback {

    /**
     * The template (or other owner) the download belongs to; the url is given to each report.
     */
    protected String templateId;
    private Handler handler = new Handler(Looper.getMainLooper());

    public FileDownloadCallback(String templateId, String url) {
        this.templateId = templateId;
    }

    protected abstract void onGetFileLength(String url, long total);

    protected abstract void onDownloadSuccess(String url, long total);

    protected abstract void onDownloadError(String url, String error);

    protected abstract void onDownloadProgress(String url, long current, long total);

    final void fileLength(final String url, final long total) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onGetFileLength(url, total);
            }
        });
    }

    final void downloadSuccess(final String url, final long total) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onDownloadSuccess(url, total);
            }
        });
    }

    final void downloadError(final String url, final String error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onDownloadError(url, error);
            }
        });
    }

    final void downloadProgress(final String url, final long current, final long total) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onDownloadProgress(url, current, total);
            }
        });
    }
}
