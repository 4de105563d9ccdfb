/*
 * Routes a model to a click when the engine already has a download for its URL, and otherwise
 * hands control back to the caller's fallback. It also ages out ModelManager bindings by their
 * bind time, removing them through the live value view that getModels returns.
 */
package com.ss.android.downloadlib.addownload;

import com.ss.android.download.api.download.DownloadEventConfig;
import com.ss.android.download.api.download.DownloadModel;
import com.ss.android.downloadlib.DownloadDispatcher;
import com.ss.android.downloadlib.addownload.model.ModelManager;
import com.ss.android.socialbase.appdownloader.AppDownloader;

import java.util.Iterator;

/**
 * Handles a model whose app the engine already downloads, and clears models bound too long ago.
 */
public class DownloadModelHandler {

    private static final DownloadModelHandler instance = new DownloadModelHandler();

    public static DownloadModelHandler getInstance() {
        return instance;
    }

    /**
     * A model with a download in the engine is bound and clicked (pause, resume); for any other
     * model unHandled runs.
     */
    public void handle(DownloadModel model, DownloadEventConfig eventConfig, Runnable unHandled) {
        // A null model or a URL without an engine record runs unHandled, and a null unHandled
        // makes that a no-op.
        if (model == null || AppDownloader.getInstance().getDownloadInfo(GlobalInfo.getContext(), model.getDownloadUrl()) == null) {
            if (unHandled != null) {
                unHandled.run();
            }
            return;
        }
        // Keyed by download URL with click type 2, the button click. An existing binding and its
        // listener are kept, and a null config keeps the bound one.
        DownloadDispatcher.getInstance().startDownloadWithModel(model.getDownloadUrl(), model.getId(), 2, eventConfig, null, model);
    }

    /**
     * Forgets the models bound more than expireTime milliseconds ago.
     */
    public void clearCache(long expireTime) {
        long now = System.currentTimeMillis();
        Iterator<ModelManager.BoundModel> iterator = ModelManager.getInstance().getModels().iterator();
        while (iterator.hasNext()) {
            // Strictly older only. Example: with expireTime 60000, a model bound 90000 ms ago is
            // removed and one bound exactly 60000 ms ago stays; expireTime 0 removes all but this
            // millisecond's bindings.
            if (now - iterator.next().bindTime > expireTime) {
                iterator.remove();
            }
        }
    }
}
