/*
 * Receives one outcome per GlobalInfo.HttpClient request: the response body or the error.
 */
package com.ss.android.download.api.config;

public interface HttpCallback {

    void onResponse(String data);

    void onError(Throwable throwable);
}
