/*
 * For each engine status change, this fetches the bound and global listeners for the download's
 * URL from DownloadDispatcher.getListeners and calls the one hook that matches the new status. It
 * is the only shown path from engine statuses to DownloadStatusChangeListener hooks.
 */
package com.ss.android.downloadlib.addownload;

import com.ss.android.download.api.download.DownloadStatusChangeListener;
import com.ss.android.downloadlib.DownloadDispatcher;
import com.ss.android.socialbase.appdownloader.AppDownloader;
import com.ss.android.socialbase.downloader.constants.DownloadStatus;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

/**
 * Passes the engine's status changes to the listeners of the download.
 */
public class AppDownloadEventListener implements AppDownloader.IAppDownloadEventListener {

    @Override
    public void onStatusChanged(DownloadInfo info) {
        int status = info.getStatus();
        // The list is built once per change; listeners run in order on the calling thread, and one
        // that throws stops the rest from hearing this change.
        for (DownloadStatusChangeListener listener : DownloadDispatcher.getInstance().getListeners(info.getUrl())) {
            // A status other than these five reaches no listener hook.
            if (status == DownloadStatus.START) {
                listener.onDownloadStart(info);
            } else if (status == DownloadStatus.RUNNING) {
                listener.onDownloadActive(info);
            } else if (status == DownloadStatus.PAUSED) {
                listener.onDownloadPaused(info);
            } else if (status == DownloadStatus.FAILED) {
                listener.onDownloadFailed(info);
            } else if (status == DownloadStatus.SUCCESSED) {
                listener.onDownloadFinished(info);
            }
        }
    }
}
