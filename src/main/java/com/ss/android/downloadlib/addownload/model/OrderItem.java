/*
 * Builds one order from an order API's JSON answer. The caller's type is attached, and every order
 * gets the same event config: both click tags set to order_download and V3 events on. status
 * decides what happens next, and getKey matches OrderInfo.getKey so an answer can be paired with
 * the order it was booked as.
 */
package com.ss.android.downloadlib.addownload.model;

import com.ss.android.download.api.download.DownloadEventConfig;
import com.ss.android.download.api.download.DownloadModel;
import com.ss.android.downloadad.api.download.AdDownloadEventConfig;
import com.ss.android.downloadad.api.download.AdDownloadModel;

import org.json.JSONObject;

/**
 * One order as an order API answers it.
 */
public class OrderItem {

    public String type;
    public String orderId;
    /** 0: query again after queryInterval, 1: download now, any other: the order is over. */
    public int status;
    public long queryInterval;
    public DownloadModel downloadModel;
    public DownloadEventConfig eventConfig;
    public boolean shouldDownload;

    public String getKey() {
        return type + orderId;
    }

    /**
     * Reads order_id, status, query_interval, should_download (true when absent) and the
     * download model's id, download_url, package_name and extra.
     */
    public static OrderItem fromJson(String type, JSONObject json) {
        OrderItem item = new OrderItem();
        item.type = type;
        item.orderId = json.optString("order_id");
        // optInt gives 0 for a missing status, which means the order is queried again.
        item.status = json.optInt("status");
        item.queryInterval = json.optLong("query_interval");
        item.shouldDownload = json.optBoolean("should_download", true);
        // The model is read from the same top-level object as the order fields, not from a nested
        // object.
        item.downloadModel = AdDownloadModel.fromJson(json);
        item.eventConfig = new AdDownloadEventConfig.Builder().setClickButtonTag("order_download")
                .setClickItemTag("order_download").setIsEnableV3Event(true).build();
        return item;
    }
}
