/*
 * Carries one download URL for AdModelQueryTask to look up in ModelManager; it cannot change once
 * set.
 */
package com.ss.android.downloadlib.addownload.model;

/**
 * Asks for the model bound under a download URL.
 */
public class ModelQueryItem {

    public final String downloadUrl;

    public ModelQueryItem(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
}
