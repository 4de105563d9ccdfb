/*
 * A stateless singleton built at class load; getInstance always answers that one object.
 */
package com.ss.android.downloadlib;

public class DownloadSettingsManager {

    private static final DownloadSettingsManager instance = new DownloadSettingsManager();

    public static DownloadSettingsManager getInstance() {
        return instance;
    }
}
