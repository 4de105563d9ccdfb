/*
 * Answers one shared LegacyDownloadController with no members, created at class load, to every get
 * call.
 */
package com.ss.android.downloadlib;

import com.ss.android.download.api.LegacyDownloadController;

public class LegacyControllerProvider {

    private static final LegacyDownloadController controller = new LegacyDownloadController() {
    };

    public static LegacyDownloadController get() {
        return controller;
    }
}
