/*
 * Holds one booked order as it is stored: its id and type, when it was made and last queried, how
 * often to query it and which download model to use. toString writes it as a JSON object and
 * fromJson reads that text back under the same keys, so a new field needs a key in both. Both
 * report JSON errors to GlobalInfo's monitor instead of throwing them.
 */
package com.ss.android.downloadlib.addownload.model;

import com.ss.android.download.api.download.DownloadModel;
import com.ss.android.downloadad.api.download.AdDownloadModel;
import com.ss.android.downloadlib.addownload.GlobalInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A booked order as it is stored: toString gives its JSON and fromJson reads it back.
 */
public class OrderInfo {

    public String orderId;
    public String type;
    public long createTime;
    public long lastQueryTime;
    /** Milliseconds between two queries of the order. */
    public long queryInterval;
    public DownloadModel downloadModel;
    public String queryUrl;
    public boolean enableV3Event;

    /**
     * The type and order id are joined with no separator, so type "ad" and id "77" give "ad77";
     * OrderItem.getKey builds its key the same way, which lets an answer be paired with its stored
     * order.
     */
    public String getKey() {
        return type + orderId;
    }

    @Override
    public String toString() {
        try {
            // putOpt leaves query_url and download_model out when they are null, and fromJson then
            // reads them back as absent.
            return new JSONObject().put("order_id", orderId).put("type", type).put("create_time", createTime)
                    .put("last_query_time", lastQueryTime).put("query_interval", queryInterval)
                    .putOpt("query_url", queryUrl).put("enable_v3_event", enableV3Event)
                    .putOpt("download_model", downloadModel != null ? AdDownloadModel.toJson(downloadModel) : null)
                    .toString();
        } catch (JSONException e) {
            GlobalInfo.getMonitor().reportError(e, "OrderInfo toString");
            // After a JSON error the stored text is an empty object, which fromJson turns into an
            // order with every field unset.
            return "{}";
        }
    }

    /**
     * Text that is no JSON object gives an order with nothing set.
     */
    public static OrderInfo fromJson(String text) {
        OrderInfo info = new OrderInfo();
        try {
            JSONObject json = new JSONObject(text);
            info.orderId = json.optString("order_id");
            info.type = json.optString("type");
            // optLong gives 0 for a missing key, so an order stored without times reads back with
            // zero times and a zero interval.
            info.createTime = json.optLong("create_time");
            info.lastQueryTime = json.optLong("last_query_time");
            info.queryInterval = json.optLong("query_interval");
            // The null fallback keeps a missing query_url as null rather than an empty string,
            // matching toString, which left it out.
            info.queryUrl = json.optString("query_url", null);
            info.enableV3Event = json.optBoolean("enable_v3_event");
            JSONObject model = json.optJSONObject("download_model");
            info.downloadModel = model != null ? AdDownloadModel.fromJson(model) : null;
        } catch (JSONException e) {
            GlobalInfo.getMonitor().reportError(e, "OrderInfo fromJson");
        }
        return info;
    }
}
