/*
 * A memberless interface; LegacyControllerProvider hands out one shared instance.
 */
package com.ss.android.download.api;

public interface LegacyDownloadController {
}
