/*
 * Links an ad to its download model; ModelManager.BoundModel implements it.
 */
package com.ss.android.downloadad.api.model;

import com.ss.android.download.api.download.DownloadModel;

/**
 * An ad whose app the SDK downloads.
 */
public interface AdModel {

    DownloadModel getDownloadModel();
}
