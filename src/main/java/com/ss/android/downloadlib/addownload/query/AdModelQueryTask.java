/*
 * Finds ad models for a list of download URLs on an AsyncTask. doInBackground asks ModelManager
 * about each URL off the main thread, and onPostExecute hands what was found to the callback on
 * the main thread.
 */
package com.ss.android.downloadlib.addownload.query;

import android.os.AsyncTask;

import com.ss.android.downloadad.api.model.AdModel;
import com.ss.android.downloadlib.addownload.model.ModelManager;
import com.ss.android.downloadlib.addownload.model.ModelQueryItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Looks the items up in ModelManager in the background and answers on the main thread.
 */
public class AdModelQueryTask extends AsyncTask<Void, Void, List<AdModel>> {

    private final List<ModelQueryItem> items;
    private final Callback callback;

    public AdModelQueryTask(List<ModelQueryItem> items, Callback callback) {
        this.items = items;
        this.callback = callback;
    }

    @Override
    protected List<AdModel> doInBackground(Void... params) {
        List<AdModel> models = new ArrayList<>();
        for (ModelQueryItem item : items) {
            AdModel model = ModelManager.getInstance().getModel(item.downloadUrl);
            // URLs with no bound model are skipped, so the list keeps the items' order but can be
            // shorter: two items with only one bound URL give a list of one.
            if (model != null) {
                models.add(model);
            }
        }
        return models;
    }

    @Override
    protected void onPostExecute(List<AdModel> models) {
        // With a null callback the results are dropped.
        if (callback != null) {
            callback.onQueryFinished(models);
        }
    }

    public interface Callback {
        void onQueryFinished(List<AdModel> models);
    }
}
