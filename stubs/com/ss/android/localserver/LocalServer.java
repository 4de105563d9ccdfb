// Stand-in for the ad-order API and the download servers: an HTTP server on 127.0.0.1 at a free
// port that answers from the bookings and files its starter gives it.
package com.ss.android.localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalServer implements HttpHandler {

    /** Answers booked orders: POST (form) or GET (query) with order_ids, comma-joined. */
    public static final String ORDER_PATH = "/order";
    private final HttpServer server;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> bookings = new ConcurrentHashMap<>();

    public LocalServer() {
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", this);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Serves data at path and answers its URL. */
    public String addFile(String path, byte[] data) {
        files.put(path, data);
        return url(path);
    }

    public void book(String orderId, int status, long queryInterval, String downloadUrl, String packageName)
            throws JSONException {
        bookings.put(orderId, new JSONObject().put("order_id", orderId).put("status", status)
                .put("query_interval", queryInterval).put("download_url", downloadUrl).put("package_name", packageName));
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = files.get(path);
        int code = 200;
        long from = 0;
        if (ORDER_PATH.equals(path)) {
            String query = "POST".equals(exchange.getRequestMethod()) ? read(exchange.getRequestBody())
                    : exchange.getRequestURI().getRawQuery();
            JSONArray data = new JSONArray();
            for (String pair : String.valueOf(query).split("&")) {
                if (pair.startsWith("order_ids=")) {
                    for (String id : URLDecoder.decode(pair.substring(10), "UTF-8").split(",")) {
                        if (bookings.containsKey(id)) {
                            data.put(bookings.get(id));
                        }
                    }
                }
            }
            body = ("{\"code\":0,\"data\":" + data + "}").getBytes("UTF-8");
        } else if (body == null) {
            code = 404;
            body = new byte[0];
        } else {
            String range = exchange.getRequestHeaders().getFirst("Range");
            if (range != null && range.startsWith("bytes=")) {
                // Only the start of the range is read. For bytes=100-199 this stub serves from
                // byte 100 to the end and sends no Content-Range header, whereas a standard HTTP
                // server would send only bytes 100 to 199 and include that header.
                from = Long.parseLong(range.substring(6, range.indexOf('-')));
                code = 206;
            }
        }
        exchange.sendResponseHeaders(code, body.length - from > 0 ? body.length - from : -1);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body, (int) from, (int) (body.length - from));
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int read; (read = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, read);
        }
        return out.toString("UTF-8");
    }
}
