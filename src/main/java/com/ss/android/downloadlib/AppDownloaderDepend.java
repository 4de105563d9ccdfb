/*
 * Adds no members to AppDownloader's depend interface.
 */
package com.ss.android.downloadlib;

import com.ss.android.socialbase.appdownloader.AppDownloader;

public class AppDownloaderDepend implements AppDownloader.IAppDownloaderDepend {
}
