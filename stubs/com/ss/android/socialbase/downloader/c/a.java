// Stand-in for the download engine's logger.
package com.ss.android.socialbase.downloader.c;

import android.util.Log;

public final class a {

    public static void d(String tag, String msg, Throwable throwable) {
        Log.d(tag, msg, throwable);
    }
}
