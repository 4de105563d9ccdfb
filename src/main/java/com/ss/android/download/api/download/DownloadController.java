/*
 * A marker type with no methods; AdDownloadController implements it.
 */
package com.ss.android.download.api.download;

public interface DownloadController {
}
