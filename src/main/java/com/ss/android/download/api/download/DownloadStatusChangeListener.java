/*
 * Five default no-op hooks, one for each status that AppDownloadEventListener maps, let an
 * implementation override only the stages it needs; any other status reaches no hook.
 */
package com.ss.android.download.api.download;

import com.ss.android.socialbase.downloader.model.DownloadInfo;

/**
 * Hears one download's status, on the download's thread. Each hook does nothing by default.
 */
public interface DownloadStatusChangeListener {

    default void onDownloadStart(DownloadInfo info) {
    }

    default void onDownloadActive(DownloadInfo info) {
    }

    default void onDownloadPaused(DownloadInfo info) {
    }

    default void onDownloadFailed(DownloadInfo info) {
    }

    default void onDownloadFinished(DownloadInfo info) {
    }
}
