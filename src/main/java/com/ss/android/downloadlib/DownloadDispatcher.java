/*
 * Drives downloads for the host. ModelManager holds each model under its download URL, and click
 * methods look that model up, read the engine's DownloadInfo for the same key and then pause,
 * resume or start it through AppDownloader. Event configs given with a click are stored on the
 * bound model for sendDownloadEvent. getListeners merges a model's own listener with global ones
 * for AppDownloadEventListener to notify. A model must be bound before any click acts on it;
 * startDownloadWithModel binds on demand.
 */
package com.ss.android.downloadlib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ss.android.download.api.config.DownloadStatusCallback;
import com.ss.android.download.api.config.IDownloadButtonClickListener;
import com.ss.android.download.api.download.DownloadController;
import com.ss.android.download.api.download.DownloadEventConfig;
import com.ss.android.download.api.download.DownloadModel;
import com.ss.android.download.api.download.DownloadStatusChangeListener;
import com.ss.android.download.api.download.listener.DownloadEventListener;
import com.ss.android.downloadlib.addownload.GlobalInfo;
import com.ss.android.downloadlib.addownload.model.ModelManager;
import com.ss.android.downloadlib.event.AdEventHandler;
import com.ss.android.socialbase.appdownloader.AppDownloader;
import com.ss.android.socialbase.downloader.constants.DownloadStatus;
import com.ss.android.socialbase.downloader.constants.MimeTypes;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Binds models under their download URL and drives the engine for them. It needs no context of
 * its own, so it can be built before GlobalInfo has one.
 */
public class DownloadDispatcher {

    /** The click type of the download button; any other type is a click on the ad item. */
    private static final int CLICK_TYPE_BUTTON = 2;
    private static final DownloadDispatcher instance = new DownloadDispatcher();
    /**
     * A main-thread handler, created with the dispatcher, so it exists as soon as the class loads.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write, so getListeners can copy it while listeners are added or removed on other
     * threads. Adding the same listener twice makes it hear each status twice, and remove drops
     * only one copy.
     */
    private final List<DownloadEventListener> downloadListeners = new CopyOnWriteArrayList<>();

    public static DownloadDispatcher getInstance() {
        return instance;
    }

    public Handler getHandler() {
        return handler;
    }

    public void startDownload(Context context, int type, DownloadStatusChangeListener listener, DownloadModel downloadModel) {
        // Binding again under the same URL replaces the earlier model, listener, flag and event
        // config; nothing is started until a click goes through startDownloadWithController.
        ModelManager.getInstance().bind(downloadModel, listener);
    }

    public void startDownloadWithListener(String tag, long id, int clickType, DownloadEventConfig downloadEventConfig, DownloadController downloadController, DownloadStatusCallback statusCallback, IDownloadButtonClickListener buttonClickListener) {
        startDownloadWithController(tag, id, clickType, downloadEventConfig, downloadController);
    }

    /**
     * Acts on the model bound under tag: starts it when it has no download (or a failed one),
     * pauses it while it runs and resumes it when paused.
     */
    public void startDownloadWithController(String tag, long id, int clickType, DownloadEventConfig downloadEventConfig, DownloadController downloadController) {
        // Without a prior bind the click is ignored, even when the engine has a download for this
        // URL.
        ModelManager.BoundModel model = ModelManager.getInstance().getModel(tag);
        if (model == null) {
            return;
        }
        // A null config keeps whatever config the model already has.
        if (downloadEventConfig != null) {
            model.eventConfig = downloadEventConfig;
        }
        DownloadInfo info = AppDownloader.getInstance().getDownloadInfo(GlobalInfo.getContext(), tag);
        // No engine record counts as FAILED, so a never-started download is handled like a failed
        // one. Example: flag true with no record starts the download, flag false with no record
        // does nothing. A status that is neither downloading, PAUSED nor FAILED is left alone.
        int status = info != null ? info.getStatus() : DownloadStatus.FAILED;
        if (DownloadStatus.isDownloading(status)) {
            AppDownloader.getInstance().pause(tag);
        } else if (status == DownloadStatus.PAUSED) {
            AppDownloader.getInstance().resume(tag);
        } else if (status == DownloadStatus.FAILED && model.downloadFlag) {
            AppDownloader.getInstance().download(tag, MimeTypes.APK);
        }
    }

    public void startDownloadWithModel(String tag, long id, int clickType, DownloadEventConfig downloadEventConfig, DownloadController downloadController, DownloadModel downloadModel) {
        // Binds with no listener only when nothing is bound under tag, so an earlier listener
        // survives. tag must equal the model's download URL, because bind keys by that URL and the
        // lookup below uses tag.
        if (ModelManager.getInstance().getModel(tag) == null) {
            ModelManager.getInstance().bind(downloadModel, null);
        }
        startDownloadWithController(tag, id, clickType, downloadEventConfig, downloadController);
    }

    /**
     * Sends the click event of the model bound under tag, when its event config allows it.
     */
    public void sendDownloadEvent(String tag, long id, int clickType) {
        ModelManager.BoundModel model = ModelManager.getInstance().getModel(tag);
        // A freshly bound model has no config, so nothing is sent until a click has passed one in.
        DownloadEventConfig config = model != null ? model.eventConfig : null;
        if (config != null && config.isEnableClickEvent()) {
            // Example: clickType 2 takes the button tag, while 1 or any other value takes the item
            // tag.
            String clickTag = clickType == CLICK_TYPE_BUTTON ? config.getClickButtonTag() : config.getClickItemTag();
            AdEventHandler.getInstance().sendEvent(clickTag, "click", null, model.downloadModel, config, null);
        }
    }

    public void setDownloadStatus(String downloadUrl, int status) {
        // status is the state wanted: PAUSED pauses, a downloading status resumes, and anything
        // else is ignored. No bound model is needed, only the engine's key.
        if (status == DownloadStatus.PAUSED) {
            AppDownloader.getInstance().pause(downloadUrl);
        } else if (DownloadStatus.isDownloading(status)) {
            AppDownloader.getInstance().resume(downloadUrl);
        }
    }

    /**
     * A model whose flag is false is not started by a click; one already started goes on.
     */
    public void setDownloadFlag(String downloadUrl, boolean downloadFlag) {
        // Only a bound model keeps the flag, and a later bind of the same URL resets it to true.
        ModelManager.BoundModel model = ModelManager.getInstance().getModel(downloadUrl);
        if (model != null) {
            model.downloadFlag = downloadFlag;
        }
    }

    public void cancelDownload(String url) {
        AppDownloader.getInstance().cancel(url);
    }

    public boolean isDownloading(String downloadUrl) {
        // A URL the engine has no record of counts as not downloading.
        DownloadInfo info = AppDownloader.getInstance().getDownloadInfo(GlobalInfo.getContext(), downloadUrl);
        return info != null && DownloadStatus.isDownloading(info.getStatus());
    }

    public void addDownloadListener(DownloadEventListener listener) {
        downloadListeners.add(listener);
    }

    public void removeDownloadListener(DownloadEventListener listener) {
        downloadListeners.remove(listener);
    }

    /**
     * The listener bound with the download's model, then every download listener.
     */
    public List<DownloadStatusChangeListener> getListeners(String downloadUrl) {
        // A new list on each call, so callers iterate a snapshot that later listener changes do
        // not affect.
        List<DownloadStatusChangeListener> listeners = new ArrayList<>();
        ModelManager.BoundModel model = ModelManager.getInstance().getModel(downloadUrl);
        // The model's own listener comes first, so it hears each status before the global
        // listeners.
        if (model != null && model.listener != null) {
            listeners.add(model.listener);
        }
        listeners.addAll(downloadListeners);
        return listeners;
    }
}
