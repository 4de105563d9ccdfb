/*
 * Plugs into the engine's cache sync listener with no overrides of its own.
 */
package com.ss.android.downloadlib.depend;

import com.ss.android.socialbase.downloader.downloader.Downloader;

public class DownloadCacheSyncDepend implements Downloader.IDownloadCacheSyncListener {
}
