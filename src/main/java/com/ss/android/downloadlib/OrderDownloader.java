/*
 * Keeps booked ("预约") downloads in the sp_order_download SharedPreferences file and repeatedly
 * asks a server whether each booking is ready. scheduleQueryDelayed reloads the stored entries
 * into orderMap, batches the due ad bookings into one POST, sends one GET per due game booking,
 * and sets pendingCount to the number of requests. Each response reschedules or removes entries or
 * parks ready items in pendingOrders. When the last request finishes, flushPendingOrders drops
 * duplicate bookings for the same package, starts downloads for the items that need one and
 * reports a check event for each item it handles.
 */
package com.ss.android.downloadlib;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ss.android.download.api.config.HttpCallback;
import com.ss.android.downloadad.api.download.AdDownloadController;
import com.ss.android.downloadad.api.download.AdDownloadEventConfig;
import com.ss.android.downloadlib.addownload.GlobalInfo;
import com.ss.android.downloadlib.addownload.model.OrderInfo;
import com.ss.android.downloadlib.addownload.model.OrderItem;
import com.ss.android.downloadlib.event.AdEventHandler;
import com.ss.android.downloadlib.utils.StorageUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDownloader {
    /**
     * Number of requests still outstanding in the current batch. It is set before any request is
     * sent and decremented by each callback; reaching zero triggers the flush.
     */
    private final AtomicInteger pendingCount = new AtomicInteger();
    /**
     * Items whose response status was 1, waiting for the flush that runs after the whole batch
     * completes.
     */
    private final List<OrderItem> pendingOrders = new ArrayList<>();
    /**
     * In-memory copy of the stored entries, rebuilt from preferences on each scheduled query.
     */
    private final Map<String, OrderInfo> orderMap = new ConcurrentHashMap<>();
    /**
     * Endpoint per order type; only the ad type is filled, because game queries use each order's
     * own queryUrl.
     */
    private final Map<String, String> urlMap = new HashMap<>();

    /**
     * Holder idiom: the instance, and the settings its constructor reads, are created on the first
     * getInstance call.
     */
    private static class InstanceHolder {
        private static OrderDownloader instance = new OrderDownloader();
    }

    public static OrderDownloader getInstance() {
        return InstanceHolder.instance;
    }

    private OrderDownloader() {
        // The ad endpoint comes from the ad_order_api setting and falls back to a built-in
        // default.
        urlMap.put(OrderType.AD,
                GlobalInfo.getSettings().optString("ad_order_api", "https://order-api.example/booking/detail"));
    }

    /**
     * 添加预约下载信息
     *
     * @param type 预约类型，ad：广告，game：游戏
     */
    public boolean addOrder(String type, String id) {
        // A disable_order setting of 1 turns adding off; a missing key or any other value leaves
        // it on.
        if (GlobalInfo.getSettings().optInt("disable_order") == 1) {
            return false;
        }
        if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(id)) {
            OrderInfo orderInfo = new OrderInfo();
            orderInfo.orderId = id;
            orderInfo.type = type;
            orderInfo.createTime = System.currentTimeMillis();
            // The whole file is read with getAll to detect duplicates; an existing key makes the
            // call return false and leaves the stored entry unchanged.
            SharedPreferences sp = GlobalInfo.getContext().getSharedPreferences("sp_order_download", Context.MODE_PRIVATE);
            Map<String, ?> map = sp.getAll();
            if (map != null && map.containsKey(orderInfo.getKey())) {
                return false;
            }
            // apply updates the in-memory preferences at once and writes to disk asynchronously.
            sp.edit().putString(orderInfo.getKey(), orderInfo.toString()).apply();
            return true;
        }
        return false;
    }

    /**
     * Unlike addOrder, this skips the disable_order and empty-field checks and stamps createTime
     * only after the duplicate check passes, so a rejected duplicate keeps the time the caller
     * set.
     */
    public boolean addOrderInfo(OrderInfo orderInfo) {
        SharedPreferences sp = GlobalInfo.getContext().getSharedPreferences("sp_order_download", Context.MODE_PRIVATE);
        Map<String, ?> map = sp.getAll();
        if (map != null && map.containsKey(orderInfo.getKey())) {
            return false;
        }
        orderInfo.createTime = System.currentTimeMillis();
        sp.edit().putString(orderInfo.getKey(), orderInfo.toString()).apply();
        // 尝试发送预约事件
        sendOrderInfoEvent(orderInfo, "add_order_download", null);
        return true;
    }

    public void scheduleQuery() {
        scheduleQueryDelayed(0);
    }

    /**
     * Does nothing when disable_order is 1; otherwise the whole reload and query runs later on
     * TaskExecutor after the given delay.
     */
    public void scheduleQueryDelayed(long delay) {
        if (GlobalInfo.getSettings().optInt("disable_order") == 1) {
            return;
        }
        TaskExecutor.getInstance().executeDelayed(new Runnable() {
            @Override
            public void run() {
                SharedPreferences sp = GlobalInfo.getContext().getSharedPreferences("sp_order_download", Context.MODE_PRIVATE);
                Map<String, ?> originMap = sp.getAll();
                if (originMap == null) {
                    return;
                }
                // orderMap is cleared and refilled, so entries removed from preferences since the
                // last run are dropped from memory too.
                orderMap.clear();
                for (Map.Entry<String, ?> entry : originMap.entrySet()) {
                    OrderInfo orderInfo = OrderInfo.fromJson(String.valueOf(entry.getValue()));
                    orderMap.put(orderInfo.getKey(), orderInfo);
                }

                List<OrderRequest> adRequests = collectAdOrders(orderMap);
                List<OrderRequest> gameRequests = collectGameOrders(orderMap);
                // The count covers both lists and is set before the first request is sent, so
                // callbacks cannot drive it to zero early. If both lists are empty, no request
                // runs and flushPendingOrders is not reached.
                pendingCount.set(adRequests.size() + gameRequests.size());
                // order 下载接口
                for (OrderRequest request : adRequests) {
                    requestAdApi(request);
                }
                // 游戏预约查询接口
                for (OrderRequest request : gameRequests) {
                    requestGameApi(request);
                }
            }
        }, delay);
    }

    /**
     * Joins all due ad ids into a single request. An order is due when lastQueryTime +
     * queryInterval is at or before now; for example, lastQueryTime 1,000 with interval 500 makes
     * it due from time 1,500 on.
     */
    private List<OrderRequest> collectAdOrders(Map<String, OrderInfo> orderInfoMap) {
        long currentTime = System.currentTimeMillis();
        StringBuilder sb = new StringBuilder();
        for (OrderInfo item : orderInfoMap.values()) {
            if (!OrderType.AD.equals(item.type)) {
                continue;
            }
            // 判断当前时间是否大于上一次更新时间加查询间隔
            if (item.lastQueryTime + item.queryInterval <= currentTime) {
                // Each id is inserted at the front, then a comma in front of it: ids a then b
                // produce ",a" and then ",b,a", so the ids end up in reverse iteration order with
                // one leading comma.
                sb.insert(0, item.orderId).insert(0, ',');
            }
        }
        List<OrderRequest> requestList = new ArrayList<>();
        // A length of 0 or 1 means there is no id to send; otherwise substring(1) below strips the
        // leading comma.
        if (sb.length() <= 1) {
            return requestList;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("did", GlobalInfo.getDeviceInfo().getDeviceId());
        String ids = sb.toString().substring(1);
        params.put("order_ids", ids);
        // The joined id string becomes OrderRequest.ids, so an ad request carries no single order
        // key.
        requestList.add(new OrderRequest(ids, OrderType.AD, urlMap.get(OrderType.AD), params));

        return requestList;
    }

    /**
     * Unlike ad orders, each due game order gets its own request to its own queryUrl. The request
     * carries the model's extra JSON as a string, or an empty string when there is none.
     */
    private List<OrderRequest> collectGameOrders(Map<String, OrderInfo> orderInfoMap) {
        long currentTime = System.currentTimeMillis();
        List<OrderRequest> requestList = new ArrayList<>();
        for (OrderInfo item : orderInfoMap.values()) {
            if (!OrderType.GAME.equals(item.type)) {
                continue;
            }
            // 判断当前时间是否大于上一次更新时间加查询间隔
            if (item.lastQueryTime + item.queryInterval <= currentTime) {
                Map<String, Object> params = new HashMap<>();
                params.put("order_ids", item.orderId);
                String extra = "";
                if (item.downloadModel != null && item.downloadModel.getExtra() != null) {
                    extra = item.downloadModel.getExtra().toString();
                }
                params.put("extra", extra);
                requestList.add(new OrderRequest(item.orderId, OrderType.GAME, item.queryUrl, params));
            }
        }
        return requestList;
    }

    private void requestAdApi(OrderRequest request) {
        // Ad responses are handled with no OrderInfo, so the failure event in handleOrderResponse
        // has nothing to attach to and is not sent.
        GlobalInfo.getHttpClient().request("POST", request.url, request.params, new HttpCallback() {
            @Override
            public void onResponse(String data) {
                try {
                    handleOrderResponse(request.type, new JSONObject(data), null);
                } catch (JSONException e) {
                    GlobalInfo.getMonitor().reportError(e, "OrderDownloader requestAdApi handleResponse");
                }
                // The response path and the error path both call onRequestFinished, so a failed
                // request still counts toward finishing the batch.
                onRequestFinished();
            }

            @Override
            public void onError(Throwable throwable) {
                GlobalInfo.getMonitor().reportError(throwable, "OrderDownloader requestAdApi onError");
                onRequestFinished();
            }
        });
    }

    private void requestGameApi(OrderRequest request) {
        // A game request carries one id, so type plus ids rebuilds the key form that findOrderInfo
        // uses. A missing entry yields null, and the events below are then skipped.
        final OrderInfo orderInfo = orderMap.get(request.type + request.ids);
        // 发送查询事件
        sendOrderInfoEvent(orderInfo, "order_download_query", null);
        GlobalInfo.getHttpClient().request("GET", request.url, request.params, new HttpCallback() {
            @Override
            public void onResponse(String data) {
                try {
                    handleOrderResponse(request.type, new JSONObject(data), orderInfo);
                } catch (JSONException e) {
                    GlobalInfo.getMonitor().reportError(e, "OrderDownloader requestGameApi handleResponse");
                }
                onRequestFinished();
            }

            @Override
            public void onError(Throwable throwable) {
                // Network failures are reported with order_status -1; a null throwable gives an
                // empty message.
                if (throwable != null) {
                    sendQueryFailure(orderInfo, -1, throwable.getMessage());
                } else {
                    sendQueryFailure(orderInfo, -1, "");
                }
                onRequestFinished();
            }
        });
    }

    /**
     * A non-zero code or null data is reported as order_status -2, and nothing is changed.
     * Otherwise each parsed item is routed by its status, and all preference edits are applied
     * together at the end.
     */
    private void handleOrderResponse(String type, JSONObject response, OrderInfo orderInfo) {
        if (response.optInt("code") != 0 || response.isNull("data")) {
            sendQueryFailure(orderInfo, -2, "");
            return;
        }
        List<OrderItem> orders = parseOrders(type, response.optJSONArray("data"));
        SharedPreferences.Editor editor = GlobalInfo.getContext().getSharedPreferences("sp_order_download", Context.MODE_PRIVATE).edit();
        for (OrderItem item : orders) {
            if (item == null) {
                continue;
            }

            // 发送查询结果
            if (OrderType.GAME.equals(item.type)) {
                // Only game items report the per-item result event.
                sendQueryResult(item, item.status);
            }

            switch (item.status) {
                // Status 0 keeps the order and reschedules it: the server's interval and the
                // current time are copied onto the local entry and persisted, so the collectors
                // skip the order until that interval has passed.
                case 0: {
                    OrderInfo localInfo = orderMap.get(item.getKey());
                    if (localInfo != null) {
                        localInfo.queryInterval = item.queryInterval;
                        localInfo.lastQueryTime = System.currentTimeMillis();
                        editor.putString(item.getKey(), localInfo.toString());
                    }
                    break;
                }
                case 1: {
                    // Status 1 items are only parked here; their removal and download happen in
                    // flushPendingOrders once every request in the batch has finished.
                    pendingOrders.add(item);
                    break;
                }
                default: {
                    // Any other status drops the order from both preferences and memory.
                    editor.remove(item.getKey());
                    orderMap.remove(item.getKey());
                }
            }
        }
        editor.apply();
    }

    @NonNull
    private List<OrderItem> parseOrders(String type, JSONArray data) {
        List<OrderItem> orders = new ArrayList<>();
        try {
            // If data is not an array, optJSONArray gives null and the resulting exception is
            // caught, leaving an empty list; a bad element stops parsing but keeps the items
            // parsed before it.
            for (int i = 0; i < data.length(); i++) {
                orders.add(OrderItem.fromJson(type, data.getJSONObject(i)));
            }
        } catch (Exception e) {
            GlobalInfo.getMonitor().reportError(e, "OrderDownloader getOrdersFromJson");
        }
        return orders;
    }

    /**
     * Reads preferences directly rather than orderMap, so it sees only entries already written,
     * and returns null when type + orderId is absent.
     */
    public static OrderInfo findOrderInfo(String type, String orderId) {
        SharedPreferences sp = GlobalInfo.getContext().getSharedPreferences("sp_order_download", Context.MODE_PRIVATE);
        Map<String, ?> map = sp.getAll();
        String key = type + orderId;
        if (map != null && map.containsKey(key)) {
            return OrderInfo.fromJson(String.valueOf(map.get(key)));
        }
        return null;
    }

    private void onRequestFinished() {
        // 判断请求是否全部完成
        if (pendingCount.decrementAndGet() == 0) {
            try {
                flushPendingOrders();
            } catch (Throwable e) {
                GlobalInfo.getMonitor().reportError(e, "OrderDownloader checkRequestCount");
            }
        }
    }

    /**
     * Walks pendingOrders from the end. For each package it keeps the booking with the earliest
     * stored createTime and reports each dropped duplicate with check status 5. It then removes
     * the kept item from storage and starts its download when resolveOrderStatus returns 1. Kept
     * and dropped items are both removed from the list.
     */
    private void flushPendingOrders() {
        SharedPreferences.Editor editor = GlobalInfo.getContext().getSharedPreferences("sp_order_download", Context.MODE_PRIVATE).edit();
        for (int i = pendingOrders.size() - 1; i >= 0; i--) {
            // 同一包名只保留创建时间最早的预约
            int keepIndex = i;
            OrderItem pinned = pendingOrders.get(i);
            String pinnedPkg = pinned.downloadModel.getPackageName();
            if (!TextUtils.isEmpty(pinnedPkg)) {
                for (int k = i - 1; k >= 0; k--) {
                    String pkg = pendingOrders.get(k).downloadModel.getPackageName();
                    // Orders with an empty package name or a createTime of 0 (not found in
                    // preferences) are never treated as duplicates.
                    if (!TextUtils.isEmpty(pkg) && pkg.equals(pinnedPkg)
                            && getOrderTime(pendingOrders.get(k)) != 0
                            && getOrderTime(pendingOrders.get(keepIndex)) != 0) {
                        int dropIndex;
                        // If the earlier item k is older, it becomes the keeper and the current
                        // keeper is dropped; removing the higher index leaves k valid. Otherwise k
                        // is dropped, and because it sits below keepIndex the keeper shifts down
                        // by one. Example: A at 0 with time 1 and B at 1 with time 2 drops B and
                        // keeps A at index 0.
                        if (getOrderTime(pendingOrders.get(k)) < getOrderTime(pendingOrders.get(keepIndex))) {
                            dropIndex = keepIndex;
                            keepIndex = k;
                        } else {
                            dropIndex = k;
                            keepIndex--;
                        }
                        OrderItem droppedItem = pendingOrders.get(dropIndex);
                        sendCheckEvent(droppedItem, 5);
                        editor.remove(droppedItem.getKey());
                        orderMap.remove(droppedItem.getKey());
                        pendingOrders.remove(dropIndex);
                        // The list shrank by one, so the outer index moves down to stay on
                        // unprocessed items.
                        i--;
                    }
                }
            }

            final OrderItem item = pendingOrders.get(keepIndex);
            // The kept item leaves storage whatever its status, so it is not queried again.
            editor.remove(item.getKey());
            orderMap.remove(item.getKey());
            pendingOrders.remove(keepIndex);
            int downloadStatus = resolveOrderStatus(item);

            // Only status 1 starts a download, posted to the dispatcher's handler: the model goes
            // first to startDownloadById and then to startDownloadWithController with click type 2
            // and a default controller.
            if (downloadStatus == 1) {
                DownloadDispatcher.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        AdDownloadManager.getInstance(GlobalInfo.getContext()).startDownloadById(1, null, item.downloadModel);
                        AdDownloadManager.getInstance(GlobalInfo.getContext()).startDownloadWithController(
                                item.downloadModel.getDownloadUrl(), item.downloadModel.getId(), 2,
                                item.eventConfig, new AdDownloadController.Builder().build());
                    }
                });
            }

            // The kept item's check event reports the value 1 to 4 returned by resolveOrderStatus.
            sendCheckEvent(item, downloadStatus);
        }

        editor.apply();
    }

    /**
     * Checks run in priority order: 4 when the item says not to download, 3 when its URL is
     * already downloading, 2 when StorageUtils finds it already downloaded, and 1 otherwise.
     */
    private int resolveOrderStatus(OrderItem item) {
        int downloadStatus;
        if (!item.shouldDownload) {
            downloadStatus = 4;
        } else if (AdDownloadManager.getInstance(GlobalInfo.getContext()).isDownloading(item.downloadModel.getDownloadUrl())) {
            downloadStatus = 3;
        } else if (StorageUtils.isDownloaded(item.downloadModel)) {
            downloadStatus = 2;
        } else {
            downloadStatus = 1;
        }
        return downloadStatus;
    }

    /**
     * Skipped when the item or its model is null; uses the item's own event config.
     */
    private void sendOrderEvent(OrderItem item, String eventTag, JSONObject extra) {
        if (item == null || item.downloadModel == null) {
            return;
        }
        AdEventHandler.getInstance().sendEvent("order_download", eventTag, extra, item.downloadModel, item.eventConfig, new AdDownloadController.Builder().build());
    }

    private void sendOrderInfoEvent(OrderInfo info, String eventTag, JSONObject extra) {
        if (info == null || info.downloadModel == null) {
            return;
        }
        // Built fresh on each call: both tags are order_download, click events are off, and the v3
        // flag follows the stored order.
        AdDownloadEventConfig eventConfig = new AdDownloadEventConfig.Builder().setClickButtonTag("order_download")
                .setClickItemTag("order_download")
                .setIsEnableV3Event(info.enableV3Event)
                .setIsEnableClickEvent(false)
                .build();
        AdEventHandler.getInstance().sendEvent("order_download", eventTag, extra, info.downloadModel, eventConfig, new AdDownloadController.Builder().build());
    }

    /**
     * 发送查询结果
     */
    private void sendQueryResult(OrderItem item, int status) {
        try {
            JSONObject extra = new JSONObject();
            // Any JSON or send failure is printed and swallowed, so event reporting does not
            // interrupt response handling.
            extra.putOpt("order_status", status);
            sendOrderEvent(item, "order_download_query_result", extra);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送查询结果
     */
    private void sendQueryFailure(OrderInfo info, int status, String failMsg) {
        try {
            JSONObject extra = new JSONObject();
            // The status here is the negative failure code passed by the caller, -1 or -2.
            extra.putOpt("order_status", status);
            extra.putOpt("fail_msg", failMsg);
            sendOrderInfoEvent(info, "order_download_query_result", extra);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 检验事件
     */
    private void sendCheckEvent(OrderItem item, int status) {
        try {
            JSONObject extra = new JSONObject();
            // download_status is 1 to 4 from resolveOrderStatus, or 5 for a dropped duplicate.
            extra.putOpt("download_status", status);
            sendOrderEvent(item, "order_download_check", extra);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads createTime from preferences on each call and returns 0 when the order is not stored,
     * which exempts that order from the duplicate check.
     */
    private long getOrderTime(OrderItem item) {
        OrderInfo orderInfo;
        long orderTime = 0;
        if (null != (orderInfo = findOrderInfo(item.type, item.orderId))) {
            orderTime = orderInfo.createTime;
        }
        return orderTime;
    }

    /**
     * Source-only annotation used here as a holder for the type strings, which also start the keys
     * findOrderInfo builds.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface OrderType {
        String AD = "ad";
        String GAME = "game";
    }

    /**
     * ids holds the comma-joined list for an ad request and a single order id for a game request.
     */
    static class OrderRequest {
        String ids;
        String type;
        String url;
        Map<String, Object> params;

        public OrderRequest(String ids, String type, String url, Map<String, Object> params) {
            this.ids = ids;
            this.type = type;
            this.url = url;
            this.params = params;
        }
    }
}
