/*
 * An empty DownloadDepend with no members of its own.
 */
package com.ss.android.downloadlib;

import com.ss.android.download.api.DownloadDepend;

public class DownloadDependImpl implements DownloadDepend {
}
