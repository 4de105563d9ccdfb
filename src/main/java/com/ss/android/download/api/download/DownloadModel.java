/*
 * A read-only view of an app download; ModelManager keys each binding by getDownloadUrl.
 */
package com.ss.android.download.api.download;

import org.json.JSONObject;

/**
 * The app that an ad downloads.
 */
public interface DownloadModel {

    long getId();

    String getDownloadUrl();

    String getPackageName();

    JSONObject getExtra();
}
