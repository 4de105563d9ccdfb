package com.ss.android.download.api.download.listener;

import com.ss.android.download.api.download.DownloadStatusChangeListener;

/**
 * Hears the status of every download.
 */
public interface DownloadEventListener extends DownloadStatusChangeListener {
}
