/*
 * A stateless singleton; getInstance always answers the instance made at class load.
 */
package com.ss.android.downloadlib.addownload.cache;

public class DownloadCache {

    private static final DownloadCache instance = new DownloadCache();

    public static DownloadCache getInstance() {
        return instance;
    }
}
