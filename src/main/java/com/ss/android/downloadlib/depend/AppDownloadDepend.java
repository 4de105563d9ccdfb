/*
 * Gives the download engine a fixed folder named downloads inside the app's internal files
 * directory whenever it calls getDownloadDir.
 */
package com.ss.android.downloadlib.depend;

import android.content.Context;

import com.ss.android.socialbase.appdownloader.AppDownloader;

import java.io.File;

/**
 * Tells the engine where the app's downloads go.
 */
public class AppDownloadDepend implements AppDownloader.IAppDownloadDepend {

    private final Context context;

    public AppDownloadDepend(Context context) {
        this.context = context;
    }

    @Override
    public File getDownloadDir() {
        // A new File is built on each call, and building it does not create the directory.
        return new File(context.getFilesDir(), "downloads");
    }
}
