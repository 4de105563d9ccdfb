/*
 * Plugs into the downloader components with no overrides of its own.
 */
package com.ss.android.downloadlib.depend;

import com.ss.android.socialbase.downloader.downloader.DownloaderComponents;

public class DownloaderDepend implements DownloaderComponents.IDownloaderDepend {
}
