/*
 * Declares the host-facing download calls: binding a model with its listener, acting on a download
 * by its tag, setting status and flags by URL, sending click events, and listening to every
 * download. Most methods share their names and parameters with DownloadDispatcher's public
 * methods.
 */
package com.ss.android.download.api;

import android.content.Context;

import com.ss.android.download.api.config.DownloadStatusCallback;
import com.ss.android.download.api.config.IDownloadButtonClickListener;
import com.ss.android.download.api.download.DownloadController;
import com.ss.android.download.api.download.DownloadEventConfig;
import com.ss.android.download.api.download.DownloadModel;
import com.ss.android.download.api.download.DownloadStatusChangeListener;
import com.ss.android.download.api.download.listener.DownloadEventListener;
import com.ss.android.downloadad.api.AdDepend;
import com.ss.android.downloadad.api.AdModelProvider;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

/**
 * The download API that the host sees.
 */
public interface DownloadApi {

    /**
     * Together with the next two getters, this hands out the dependency objects behind the API.
     */
    DownloadDepend getDownloadDepend();

    AdDepend getAdDepend();

    AdModelProvider getAdModelProvider();

    void startDownload(Context context, int type, DownloadStatusChangeListener listener, DownloadModel downloadModel);

    /**
     * Takes the same listener and model as startDownload, but no context and no type.
     */
    void startDownloadById(int type, DownloadStatusChangeListener listener, DownloadModel downloadModel);

    /**
     * Takes the parameters of startDownloadWithController plus a status callback and a
     * button-click listener.
     */
    void startDownloadWithListener(String tag, long id, int clickType, DownloadEventConfig downloadEventConfig, DownloadController downloadController, DownloadStatusCallback statusCallback, IDownloadButtonClickListener buttonClickListener);

    void startDownloadWithController(String tag, long id, int clickType, DownloadEventConfig downloadEventConfig, DownloadController downloadController);

    void sendDownloadEvent(String tag, long id, int clickType);

    /**
     * Unlike sendDownloadEvent, this takes an event config directly and takes no id.
     */
    void sendDownloadEventDeprecated(String tag, int clickType, DownloadEventConfig downloadEventConfig);

    void startDownloadWithModel(String tag, long id, int clickType, DownloadEventConfig downloadEventConfig, DownloadController downloadController, DownloadModel downloadModel);

    void setDownloadStatus(String downloadUrl, int status);

    void setDownloadFlag(String downloadUrl, boolean downloadFlag);

    void cancelDownload(String url);

    boolean isDownloading(String downloadUrl);

    void addDownloadListener(DownloadEventListener listener);

    void removeDownloadListener(DownloadEventListener listener);

    DownloadInfo getDownloadInfo(String downloadUrl);

    /**
     * Looks a download up by name and save path rather than by URL.
     */
    DownloadInfo getDownloadInfoByName(String name, String savePath);
}
