/*
 * A static hub for the download library. The host sets the context, settings and space cleaner
 * once, and the rest of the code reads them back; the HTTP client, monitor and device info are
 * fixed objects created at class load. Volatile fields let a value set on one thread be read on
 * another, and settings is replaced as a whole rather than edited in place. The HTTP client works
 * synchronously and reports through an HttpCallback, so callers choose the thread.
 */
package com.ss.android.downloadlib.addownload;

import android.content.Context;
import android.util.Log;

import com.bytedance.embedapplog.AppLog;
import com.ss.android.download.api.config.HttpCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

/**
 * What the download library shares: the app context, the host's settings and space cleaner, and
 * the HTTP client, error monitor and device info it works with.
 */
public class GlobalInfo {

    /**
     * The application context, null until setContext runs; getPackageName and DownloadDispatcher's
     * engine lookups read it.
     */
    private static volatile Context context;
    /**
     * Swapped whole by setSettings, so a reader sees either the old object or the new one.
     */
    private static volatile JSONObject settings = new JSONObject();
    /**
     * Null until the host sets one, so callers must handle its absence.
     */
    private static volatile SpaceCleaner spaceCleaner;
    /**
     * Shared instances built at class load; they keep no state between calls.
     */
    private static final HttpClient httpClient = new HttpClient();
    private static final Monitor monitor = new Monitor();
    private static final DeviceInfo deviceInfo = new DeviceInfo();

    public static void setContext(Context context) {
        // Keeping the application context rather than an activity means the static field holds no
        // screen; a null argument throws.
        GlobalInfo.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static String getPackageName() {
        // Null before setContext.
        return context != null ? context.getPackageName() : null;
    }

    /**
     * Never null: without settings from the host every key reads as absent.
     */
    public static JSONObject getSettings() {
        return settings;
    }

    public static void setSettings(JSONObject settings) {
        GlobalInfo.settings = settings != null ? settings : new JSONObject();
    }

    public static SpaceCleaner getSpaceCleaner() {
        return spaceCleaner;
    }

    public static void setSpaceCleaner(SpaceCleaner spaceCleaner) {
        GlobalInfo.spaceCleaner = spaceCleaner;
    }

    public static HttpClient getHttpClient() {
        return httpClient;
    }

    public static Monitor getMonitor() {
        return monitor;
    }

    public static DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    /**
     * The host's measure of the space it could free.
     */
    public interface SpaceCleaner {
        long getCleanableSpace();
    }

    public static class HttpClient {

        /**
         * Sends params as a form for POST and as a query string otherwise, on the calling thread.
         * A 2xx body goes to onResponse; any other answer or failure goes to onError.
         */
        public void request(String method, String url, Map<String, Object> params, HttpCallback callback) {
            String body;
            try {
                StringBuilder query = new StringBuilder();
                // Null params throw inside the try and so reach onError. Keys and values are
                // encoded as UTF-8 and joined with an ampersand, e.g. a=1 and b="x y" give
                // a=1&b=x+y.
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    query.append(query.length() > 0 ? "&" : "").append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                            .append('=').append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
                }
                // The comparison is case-sensitive, so only POST sends the params as a body, and
                // any other method string puts them in the query.
                boolean post = "POST".equals(method);
                // The query goes after a question mark, or after an ampersand when url already has
                // one; an empty query leaves url unchanged.
                HttpURLConnection connection = (HttpURLConnection) new URL(post || query.length() == 0 ? url
                        : url + (url.contains("?") ? "&" : "?") + query).openConnection();
                connection.setRequestMethod(method);
                if (post) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    // The body must be written before getResponseCode, which sends the request.
                    connection.getOutputStream().write(query.toString().getBytes("UTF-8"));
                }
                int code = connection.getResponseCode();
                // Example: 204 passes, while 302 or 404 fail; -1 from an unreadable response gives
                // 0 and also fails.
                if (code / 100 != 2) {
                    throw new IOException("HTTP " + code + " for " + url);
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try (InputStream in = connection.getInputStream()) {
                    // Reads in 4096-byte chunks and keeps the whole body in memory before decoding
                    // it as UTF-8.
                    byte[] buffer = new byte[4096];
                    for (int read; (read = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, read);
                    }
                }
                body = out.toString("UTF-8");
            } catch (Exception e) {
                // A null callback throws here, out to the caller.
                callback.onError(e);
                return;
            }
            // Called outside the try, so an exception from onResponse reaches the caller instead
            // of also calling onError.
            callback.onResponse(body);
        }
    }

    public static class Monitor {
        public void reportError(Throwable throwable, String message) {
            // Only logs at error level under the tag DownloadMonitor.
            Log.e("DownloadMonitor", message, throwable);
        }
    }

    public static class DeviceInfo {
        public String getDeviceId() {
            // Asks AppLog on every call; nothing is cached here.
            return AppLog.getDid();
        }
    }
}
