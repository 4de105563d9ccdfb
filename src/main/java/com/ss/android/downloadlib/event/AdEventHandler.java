/*
 * Sends one download event to AppLog through AppLogManager. The model's id, package name and
 * download URL are added to the caller's extra params first. One shared instance is used
 * throughout.
 */
package com.ss.android.downloadlib.event;

import com.bytedance.sdk.openadsdk.api.device.AppLogManager;
import com.ss.android.download.api.download.DownloadController;
import com.ss.android.download.api.download.DownloadEventConfig;
import com.ss.android.download.api.download.DownloadModel;
import com.ss.android.downloadlib.addownload.GlobalInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends download events to AppLog as V3 events named by label, unless the event config turns V3
 * events off.
 */
public class AdEventHandler {

    private static final AdEventHandler instance = new AdEventHandler();

    public static AdEventHandler getInstance() {
        return instance;
    }

    public void sendEvent(String tag, String label, JSONObject extra, DownloadModel model, DownloadEventConfig eventConfig, DownloadController controller) {
        // A null config does not stop the event; only a config with V3 events switched off does.
        if (eventConfig != null && !eventConfig.isEnableV3Event()) {
            return;
        }
        // The caller's extra object is filled in place, so the caller sees ad_id and the other
        // keys added to it.
        JSONObject params = extra != null ? extra : new JSONObject();
        try {
            // putOpt skips a null package name or URL. If a put fails, the error is reported and
            // the event is still sent with the keys added so far.
            params.put("ad_id", model.getId()).putOpt("package_name", model.getPackageName())
                    .putOpt("download_url", model.getDownloadUrl());
        } catch (JSONException e) {
            GlobalInfo.getMonitor().reportError(e, "AdEventHandler sendEvent");
        }
        // The label becomes AppLogManager's event name and the tag becomes its label, the order
        // AppLogManagerTest shows for onEvent.
        AppLogManager.getInstance(GlobalInfo.getContext()).onEvent(label, tag, params);
    }
}
