/*
 * Answers two storage questions for the download code: how many bytes are free where the app keeps
 * its files, and whether a model's download has finished with its file still in place.
 */
package com.ss.android.downloadlib.utils;

import android.content.Context;

import com.ss.android.download.api.download.DownloadModel;
import com.ss.android.downloadlib.addownload.GlobalInfo;
import com.ss.android.socialbase.appdownloader.AppDownloader;
import com.ss.android.socialbase.downloader.constants.DownloadStatus;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import java.io.File;

public class StorageUtils {

    /**
     * Bytes free where the app keeps its files: internal storage for type 0, external storage
     * (0 when there is none) for any other type.
     */
    public static long getAvailableSpace(int type) {
        Context context = GlobalInfo.getContext();
        // getExternalFilesDir gives null when external storage is not available, and the next line
        // turns that into 0.
        File dir = type == 0 ? context.getFilesDir() : context.getExternalFilesDir(null);
        return dir != null ? dir.getUsableSpace() : 0;
    }

    /**
     * Whether the model's app has finished downloading and its file is still there.
     */
    public static boolean isDownloaded(DownloadModel model) {
        DownloadInfo info = AppDownloader.getInstance().getDownloadInfo(GlobalInfo.getContext(), model.getDownloadUrl());
        // A download that finished but whose file was then deleted counts as not downloaded, and a
        // URL the engine has no record of gives false.
        return info != null && info.getStatus() == DownloadStatus.SUCCESSED && info.getTargetFile().exists();
    }
}
