/*
 * Acts as the process-wide entry point of the ad download library: the first getInstance call
 * wires the context, downloader, model manager and app downloader together, and later calls are
 * forwarded to shared singletons. Most download actions are wrapped in a Runnable and passed to
 * RunnableInvoker.invoke before they reach the DownloadDispatcher, while status queries and
 * listener registration call the dispatcher directly. The query helpers combine AppDownloader or
 * Downloader records with ModelManager to turn stored download records back into DownloadModel
 * objects. Several methods read the context from GlobalInfo, which construction sets before
 * anything else.
 */
package com.ss.android.downloadlib;

import android.content.Context;
import android.support.annotation.MainThread;
import android.text.TextUtils;

import com.ss.android.download.api.DownloadApi;
import com.ss.android.download.api.DownloadDepend;
import com.ss.android.download.api.LegacyDownloadController;
import com.ss.android.download.api.config.DownloadStatusCallback;
import com.ss.android.download.api.config.IDownloadButtonClickListener;
import com.ss.android.download.api.download.DownloadController;
import com.ss.android.download.api.download.DownloadEventConfig;
import com.ss.android.download.api.download.DownloadModel;
import com.ss.android.download.api.download.DownloadStatusChangeListener;
import com.ss.android.download.api.download.listener.DownloadEventListener;
import com.ss.android.downloadad.api.AdDepend;
import com.ss.android.downloadad.api.AdModelProvider;
import com.ss.android.downloadad.api.model.AdModel;
import com.ss.android.downloadlib.addownload.AppDownloadEventListener;
import com.ss.android.downloadlib.addownload.DownloadModelHandler;
import com.ss.android.downloadlib.addownload.GlobalInfo;
import com.ss.android.downloadlib.addownload.cache.DownloadCache;
import com.ss.android.downloadlib.addownload.model.ModelManager;
import com.ss.android.downloadlib.addownload.model.ModelQueryItem;
import com.ss.android.downloadlib.addownload.query.AdModelQueryTask;
import com.ss.android.downloadlib.depend.AppDownloadDepend;
import com.ss.android.downloadlib.depend.DownloadCacheSyncDepend;
import com.ss.android.downloadlib.depend.DownloaderDepend;
import com.ss.android.downloadlib.depend.MiscConfigDepend;
import com.ss.android.downloadlib.handler.DownloadTaskHandler;
import com.ss.android.downloadlib.invoke.RunnableInvoker;
import com.ss.android.downloadlib.stats.AdStats;
import com.ss.android.downloadlib.utils.AsyncTaskUtils;
import com.ss.android.downloadlib.utils.StorageUtils;
import com.ss.android.socialbase.appdownloader.AppDownloader;
import com.ss.android.socialbase.downloader.constants.DownloadStatus;
import com.ss.android.socialbase.downloader.constants.MimeTypes;
import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.downloader.DownloaderComponents;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AdDownloadManager implements DownloadApi {

    /**
     * Double-checked singleton; volatile makes the instance written inside the lock visible to
     * threads that read it outside the lock.
     */
    private static volatile AdDownloadManager instance;
    /**
     * Captured once when the manager is built; every dispatcher-bound call below reaches it
     * through getDownloadCore.
     */
    private final DownloadDispatcher downloadCore = DownloadDispatcher.getInstance();
    private final AdDepend adDepend;
    private final DownloadDepend downloadDepend;
    /**
     * Filled lazily by getDownloadController without any locking.
     */
    private LegacyDownloadController downloadController;
    private AdModelProvider adModelProvider;
    /**
     * 记录广告管理器创建时间
     */
    private long createTime;

    /**
     * Returns the shared manager, creating it under the class lock on first use. The creation is
     * handed to RunnableInvoker.invoke and the field is read again after invoke returns, so the
     * result is whatever that runnable has assigned by then. Only the context of the call that
     * creates the instance is used; contexts passed to later calls are ignored.
     */
    public static AdDownloadManager getInstance(final Context context) {
        if (instance == null) {
            synchronized (AdDownloadManager.class) {
                if (instance == null) {
                    RunnableInvoker.invoke(new Runnable() {
                        @Override
                        public void run() {
                            instance = new AdDownloadManager(context);
                        }
                    });
                }
            }
        }
        return instance;
    }

    /**
     * Order matters: init stores the context in GlobalInfo before anything reads
     * GlobalInfo.getContext, and adDepend is fetched only after the downloader stack has been set
     * up.
     */
    private AdDownloadManager(final Context context) {
        downloadDepend = new DownloadDependImpl();
        createTime = System.currentTimeMillis();
        init(context);
        adDepend = AdDependImpl.getInstance();
    }

    /**
     * Registers dependencies in a fixed order; the context goes into GlobalInfo first because the
     * Downloader and AppDownloader calls right after it read the context back through
     * GlobalInfo.getContext.
     */
    private void init(final Context context) {
        GlobalInfo.setContext(context);
        // Creates the Downloader singleton early, using the context just stored.
        Downloader.getInstance(GlobalInfo.getContext());
        ModelManager.getInstance().init();
        AppDownloader.getInstance().init(GlobalInfo.getContext(), "misc_config",
                new MiscConfigDepend(), new AppDownloadDepend(context), new AppDownloaderDepend());
        // One sync object is handed to both AppDownloader and Downloader, so both share the same
        // cache sync instance.
        DownloadCacheSyncDepend cacheSyncDepend = new DownloadCacheSyncDepend();
        AppDownloader.getInstance().setCacheSyncDepend(cacheSyncDepend);
        Downloader.getInstance(context).registerDownloadCacheSyncListener(cacheSyncDepend);
        AppDownloader.getInstance().setAppDownloadEventListener(new AppDownloadEventListener());
        DownloaderComponents.setDownloaderDepend(new DownloaderDepend());
        AppDownloader.getInstance().setDownloadTaskHandler(DownloadTaskHandler.getInstance());
    }

    @Override
    public DownloadDepend getDownloadDepend() {
        return downloadDepend;
    }

    /**
     * Fetched from LegacyControllerProvider on the first call and cached; there is no lock, so
     * concurrent first calls may each ask the provider.
     */
    @Deprecated
    public LegacyDownloadController getDownloadController() {
        if (downloadController == null) {
            downloadController = LegacyControllerProvider.get();
        }
        return downloadController;
    }

    public OrderDownloader getOrderDownloader() {
        return OrderDownloader.getInstance();
    }

    public DownloadCache getDownloadCache() {
        return DownloadCache.getInstance();
    }

    public DownloadSettingsManager getDownloadSettings() {
        return DownloadSettingsManager.getInstance();
    }

    /**
     * Milliseconds since the epoch, recorded when the manager was built or last reset by
     * refreshCreateTime.
     */
    public long getCreateTime() {
        return createTime;
    }

    /**
     * Resets the timestamp returned by getCreateTime to the current time.
     */
    public void refreshCreateTime() {
        createTime = System.currentTimeMillis();
    }

    @Override
    public AdDepend getAdDepend() {
        return adDepend;
    }

    /**
     * Resolved to the AdModelProviderImpl instance on the first call and then cached without
     * locking.
     */
    @Override
    public AdModelProvider getAdModelProvider() {
        if (adModelProvider == null) {
            adModelProvider = AdModelProviderImpl.getInstance();
        }
        return adModelProvider;
    }

    private DownloadDispatcher getDownloadCore() {
        return downloadCore;
    }

    /**
     * Deferred through RunnableInvoker; the dispatcher receives the same arguments unchanged.
     */
    @Override
    @MainThread
    public void startDownload(final Context context, final int type, final DownloadStatusChangeListener listener, final DownloadModel downloadModel) {
        RunnableInvoker.invoke(new Runnable() {
            @Override
            public void run() {
                getDownloadCore().startDownload(context, type, listener, downloadModel);
            }
        });
    }

    /**
     * Takes the same dispatcher path as startDownload but with a null context, so the dispatcher
     * has only the model to work from.
     */
    @Override
    @MainThread
    public void startDownloadById(final int type, final DownloadStatusChangeListener listener, final DownloadModel downloadModel) {
        RunnableInvoker.invoke(new Runnable() {
            @Override
            public void run() {
                getDownloadCore().startDownload(null, type, listener, downloadModel);
            }
        });
    }

    @MainThread
    @Override
    public void startDownloadWithListener(final String tag, final long id, final int clickType, final DownloadEventConfig downloadEventConfig, final DownloadController downloadController, final DownloadStatusCallback statusCallback, final IDownloadButtonClickListener buttonClickListener) {
        RunnableInvoker.invoke(new Runnable() {
            @Override
            public void run() {
                getDownloadCore().startDownloadWithListener(tag, id, clickType, downloadEventConfig, downloadController, statusCallback, buttonClickListener);
            }
        });
    }

    @MainThread
    @Override
    public void startDownloadWithController(final String tag, final long id, final int clickType, final DownloadEventConfig downloadEventConfig, final DownloadController downloadController) {
        RunnableInvoker.invoke(new Runnable() {
            @Override
            public void run() {
                getDownloadCore().startDownloadWithController(tag, id, clickType, downloadEventConfig, downloadController);
            }
        });
    }

    @MainThread
    @Override
    public void sendDownloadEvent(final String tag, final long id, final int clickType) {
        RunnableInvoker.invoke(new Runnable() {
            @Override
            public void run() {
                getDownloadCore().sendDownloadEvent(tag, id, clickType);
            }
        });
    }

    /**
     * Forwards to startDownloadWithController with id 0 and no controller; since that method also
     * wraps its work in RunnableInvoker, this call passes through the invoker twice.
     */
    @Override
    @MainThread
    @Deprecated
    public void sendDownloadEventDeprecated(final String tag, final int clickType, final DownloadEventConfig downloadEventConfig) {
        RunnableInvoker.invoke(new Runnable() {
            @Override
            public void run() {
                startDownloadWithController(tag, 0, clickType, downloadEventConfig, null);
            }
        });
    }

    @MainThread
    @Override
    public void startDownloadWithModel(final String tag, final long id, final int clickType, final DownloadEventConfig downloadEventConfig, final DownloadController downloadController, final DownloadModel downloadModel) {
        RunnableInvoker.invoke(new Runnable() {
            @Override
            public void run() {
                getDownloadCore().startDownloadWithModel(tag, id, clickType, downloadEventConfig, downloadController, downloadModel);
            }
        });
    }

    @MainThread
    @Override
    public void setDownloadStatus(final String downloadUrl, final int status) {
        RunnableInvoker.invoke(new Runnable() {
            @Override
            public void run() {
                getDownloadCore().setDownloadStatus(downloadUrl, status);
            }
        });
    }

    @MainThread
    @Override
    public void setDownloadFlag(final String downloadUrl, final boolean downloadFlag) {
        RunnableInvoker.invoke(new Runnable() {
            @Override
            public void run() {
                getDownloadCore().setDownloadFlag(downloadUrl, downloadFlag);
            }
        });
    }

    @MainThread
    @Override
    public void cancelDownload(final String url) {
        RunnableInvoker.invoke(new Runnable() {
            @Override
            public void run() {
                getDownloadCore().cancelDownload(url);
            }
        });
    }

    /**
     * Unlike the action methods above, this method and the two listener methods call the
     * dispatcher directly on the caller's thread, without RunnableInvoker.
     */
    @Override
    public boolean isDownloading(String downloadUrl) {
        return getDownloadCore().isDownloading(downloadUrl);
    }

    @Override
    public void addDownloadListener(DownloadEventListener listener) {
        getDownloadCore().addDownloadListener(listener);
    }

    @Override
    public void removeDownloadListener(DownloadEventListener listener) {
        getDownloadCore().removeDownloadListener(listener);
    }

    /**
     * Builds a list of models for the records that DownloadStatus.isDownloading accepts. It
     * returns an empty list, never null, when no context is set or no records exist, and it skips
     * records that have no AdModel in ModelManager.
     */
    public List<DownloadModel> getDownloadingModels() {
        List<DownloadModel> list = new ArrayList<>();
        Context context = GlobalInfo.getContext();
        if (context == null) {
            return list;
        }

        List<DownloadInfo> infoList = AppDownloader.getInstance().getAllDownloadInfos(context);
        if (null == infoList || 0 == infoList.size()) {
            return list;
        }

        for (DownloadInfo info : infoList) {
            if (DownloadStatus.isDownloading(info.getStatus())) {
                AdModel adModel = ModelManager.getInstance().getModel(info);
                if (adModel != null) {
                    list.add(adModel.getDownloadModel());
                }
            }
        }
        return list;
    }

    public List<DownloadModel> getUncompletedModels() {
        List<DownloadModel> list = new ArrayList<>();
        Context context = GlobalInfo.getContext();
        if (context == null) {
            return list;
        }

        // Asks only for uncompleted records with the APK mime type.
        List<DownloadInfo> infoList = Downloader.getInstance(GlobalInfo.getContext()).getUnCompletedDownloadInfosWithMimeType(MimeTypes.APK);
        if (null == infoList || 0 == infoList.size()) {
            return list;
        }

        for (DownloadInfo info : infoList) {
            // Only entries whose status is exactly PAUSED are returned. Other uncompleted statuses
            // are skipped.
            if (DownloadStatus.PAUSED == info.getStatus()) {
                AdModel adModel = ModelManager.getInstance().getModel(info);
                if (adModel != null) {
                    list.add(adModel.getDownloadModel());
                }
            }
        }
        return list;
    }

    /**
     * Runs the query through AsyncTaskUtils; results arrive through the callback, not as a return
     * value.
     */
    public void queryAdModels(final List<ModelQueryItem> downloadModels, final AdModelQueryTask.Callback callback) {
        AsyncTaskUtils.execute(new AdModelQueryTask(downloadModels, callback));
    }

    public void handleDownloadModel(final DownloadModel downloadModel, final DownloadEventConfig downloadEventConfig, final Runnable unHandlerListener) {
        DownloadModelHandler.getInstance().handle(downloadModel, downloadEventConfig, unHandlerListener);
    }

    public void clearAdCache(long expireTime) {
        DownloadModelHandler.getInstance().clearCache(expireTime);
    }

    public String getPackageName() {
        return GlobalInfo.getPackageName();
    }

    /**
     * TaskExecutor is the same executor that runs OrderDownloader's scheduled order queries.
     */
    public void pauseOrderQueue() {
        TaskExecutor.getInstance().pause();
    }

    public void resumeOrderQueue() {
        TaskExecutor.getInstance().resume();
    }

    @Override
    public DownloadInfo getDownloadInfo(String downloadUrl) {
        // An empty or null URL returns null without calling AppDownloader.
        if (TextUtils.isEmpty(downloadUrl)) {
            return null;
        }
        return AppDownloader.getInstance().getDownloadInfo(GlobalInfo.getContext(), downloadUrl);
    }

    @Override
    public DownloadInfo getDownloadInfoByName(String name, String savePath) {
        // With no save path, the name is treated as a download URL and looked up through
        // getDownloadInfo.
        if (TextUtils.isEmpty(savePath)) {
            return getDownloadInfo(name);
        }
        return Downloader.getInstance(GlobalInfo.getContext()).getDownloadInfo(name, savePath);
    }

    public JSONObject getStorageReport() {
        JSONObject result = new JSONObject();
        // Available space is converted from bytes to KB here and divided again to MB for the
        // comparison below.
        long baseAvailableSpace = StorageUtils.getAvailableSpace(0) / 1024;
        int minAvailableSize = GlobalInfo.getSettings().optInt("report_download_info_min_available_size", 0);
        // 根据策略配置的最小可用空间进行拦截
        if ((minAvailableSize > 0) && (baseAvailableSpace / 1024 >= minAvailableSize)) {
            return result;
        }

        try {
            // Both fields are in KB. space_cleanable is added only when a space cleaner is
            // registered, and if an exception occurs the fields already put remain in the result.
            result.putOpt("space_unoccupied", baseAvailableSpace);
            if (GlobalInfo.getSpaceCleaner() != null) {
                result.putOpt("space_cleanable", GlobalInfo.getSpaceCleaner().getCleanableSpace() / 1024);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public AdStats getAdStats() {
        return AdStats.getInstance();
    }

}
