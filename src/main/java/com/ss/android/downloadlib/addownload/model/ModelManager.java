/*
 * Keeps each download's model, listener, event config and start flag under its download URL in one
 * concurrent map. bind replaces any earlier entry whole, lookups by URL or DownloadInfo read it,
 * and getModels exposes the live values so expired entries can be removed in place. init empties
 * the map.
 */
package com.ss.android.downloadlib.addownload.model;

import com.ss.android.download.api.download.DownloadEventConfig;
import com.ss.android.download.api.download.DownloadModel;
import com.ss.android.download.api.download.DownloadStatusChangeListener;
import com.ss.android.downloadad.api.model.AdModel;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The models bound for download, by download URL.
 */
public class ModelManager {

    private static final ModelManager instance = new ModelManager();
    /**
     * A concurrent map, so binds, lookups and clearCache's removals can overlap; it rejects null
     * keys, hence the null check in getModel.
     */
    private final Map<String, BoundModel> models = new ConcurrentHashMap<>();

    public static ModelManager getInstance() {
        return instance;
    }

    /**
     * Starts with no bound model.
     */
    public void init() {
        models.clear();
    }

    public void bind(DownloadModel model, DownloadStatusChangeListener listener) {
        // A model with a null URL throws. A second bind for a URL replaces the first, resetting
        // its flag, config and bind time.
        models.put(model.getDownloadUrl(), new BoundModel(model, listener));
    }

    public BoundModel getModel(String downloadUrl) {
        return downloadUrl != null ? models.get(downloadUrl) : null;
    }

    public AdModel getModel(DownloadInfo info) {
        // The same BoundModel, returned only as an AdModel.
        return getModel(info.getUrl());
    }

    public Collection<BoundModel> getModels() {
        // A live view: removing through it unbinds the model, as DownloadModelHandler.clearCache
        // does.
        return models.values();
    }

    /**
     * A model with the listener and event config it was bound with.
     */
    public static class BoundModel implements AdModel {
        public final DownloadModel downloadModel;
        public final DownloadStatusChangeListener listener;
        /**
         * Set when the model is bound; clearCache measures its age from here.
         */
        public final long bindTime = System.currentTimeMillis();
        /**
         * Volatile because clicks write it and sendDownloadEvent reads it, possibly on different
         * threads.
         */
        public volatile DownloadEventConfig eventConfig;
        /**
         * True at bind time, so a click can start the download until setDownloadFlag clears it.
         */
        public volatile boolean downloadFlag = true;

        BoundModel(DownloadModel downloadModel, DownloadStatusChangeListener listener) {
            this.downloadModel = downloadModel;
            this.listener = listener;
        }

        @Override
        public DownloadModel getDownloadModel() {
            return downloadModel;
        }
    }
}
