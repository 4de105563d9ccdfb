/*
 * Plugs into the engine's misc config with no overrides of its own.
 */
package com.ss.android.downloadlib.depend;

import com.ss.android.socialbase.appdownloader.AppDownloader;

public class MiscConfigDepend implements AppDownloader.IMiscConfig {
}
