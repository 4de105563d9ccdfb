/*
 * A memberless listener type; it declares no callback methods.
 */
package com.ss.android.download.api.config;

public interface IDownloadButtonClickListener {
}
