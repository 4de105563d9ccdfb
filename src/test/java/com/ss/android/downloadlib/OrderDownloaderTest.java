/*
 * Tests the order downloader under Robolectric against a local HTTP server that answers for both
 * the order API and the file hosts. Each test books orders on the server and adds them to the
 * manager's order downloader. It then schedules a query round and polls, through Await, until the
 * order store, the download store or the AppLog lines in the log show the expected result.
 */
package com.ss.android.downloadlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ss.android.downloadad.api.download.AdDownloadModel;
import com.ss.android.downloadlib.addownload.GlobalInfo;
import com.ss.android.downloadlib.addownload.model.OrderInfo;
import com.ss.android.localserver.LocalServer;
import com.ss.android.socialbase.downloader.constants.DownloadStatus;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class OrderDownloaderTest {

    /**
     * Static, so every test uses one server on one port, and bookings and files added by one test
     * stay there for the tests after it.
     */
    private static final LocalServer server = new LocalServer();
    private final AdDownloadManager manager = AdDownloadManager.getInstance(RuntimeEnvironment.getApplication());

    public OrderDownloaderTest() throws Exception {
        // Runs once for each test, because JUnit builds a fresh instance for every test method, so
        // each test starts with the order API pointed at this server.
        GlobalInfo.setSettings(new JSONObject().put("ad_order_api", server.url(LocalServer.ORDER_PATH)));
    }

    private static BooleanSupplier logged(String text) {
        // AppLog writes each event to the log as the event name, a space and the JSON params under
        // the tag AppLog, so matching the name plus the start of the JSON finds one reported
        // event.
        return () -> ShadowLog.getLogsForTag("AppLog").stream().anyMatch(log -> log.msg.contains(text));
    }

    @Test
    public void booksOnceUnlessDisabledAndHoldsQueriesWhilePaused() throws Exception {
        OrderDownloader orders = manager.getOrderDownloader();
        assertTrue(orders.addOrder("ad", "100"));
        assertFalse(orders.addOrder("ad", "100"));
        assertEquals("100", OrderDownloader.findOrderInfo("ad", "100").orderId);

        // Only the booked query interval of 60,000 is checked here; /none.apk is never served.
        server.book("100", 0, 60_000, server.url("/none.apk"), "p");
        manager.pauseOrderQueue();
        orders.scheduleQuery();
        // While the queue is paused, the query should stay held for these 300 ms, so the interval
        // stays at its starting 0 rather than the booked 60,000.
        Thread.sleep(300);
        assertEquals(0, OrderDownloader.findOrderInfo("ad", "100").queryInterval);
        manager.resumeOrderQueue();
        Await.until(() -> OrderDownloader.findOrderInfo("ad", "100").queryInterval == 60_000);

        GlobalInfo.setSettings(new JSONObject().put("disable_order", 1));
        assertFalse(orders.addOrder("ad", "101"));
    }

    @Test
    public void queryRoundDownloadsReschedulesAndDeletes() throws Exception {
        OrderDownloader orders = manager.getOrderDownloader();
        final String url = server.addFile("/booked.apk", new byte[50_000]);
        server.book("1", 1, 0, url, "com.booked");
        server.book("2", 0, 3_600_000, url, "com.booked");
        server.book("3", 5, 0, url, "com.booked");
        server.book("4", 1, 0, server.addFile("/early.apk", new byte[10]), "com.same");
        server.book("5", 1, 0, server.addFile("/late.apk", new byte[10]), "com.same");
        for (String id : new String[] {"1", "2", "3", "4", "5"}) {
            orders.addOrder("ad", id);
            // Spaces the adds 2 ms apart so that they are ordered in time; the com.same check
            // below expects order 4 to count as the earlier booking.
            Thread.sleep(2);
        }
        orders.scheduleQuery();
        Await.until(() -> OrderDownloader.findOrderInfo("ad", "3") == null);
        // Orders 1, 2 and 3 share one URL, and the download store is keyed by URL, so this waits
        // for that single 50,000-byte file to finish.
        Await.until(() -> manager.getDownloadInfo(url) != null
                && manager.getDownloadInfo(url).getStatus() == DownloadStatus.SUCCESSED);
        Await.until(() -> OrderDownloader.findOrderInfo("ad", "1") == null);
        assertEquals(3_600_000, OrderDownloader.findOrderInfo("ad", "2").queryInterval);

        // Of two orders for one package the earlier booking is downloaded, the later one dropped.
        Await.until(logged("{\"download_status\":5,\"ad_id\":0,\"package_name\":\"com.same\""));
        Await.until(() -> manager.getDownloadInfo(server.url("/early.apk")) != null);
        assertNull(manager.getDownloadInfo(server.url("/late.apk")));
        Await.until(() -> OrderDownloader.findOrderInfo("ad", "4") == null && OrderDownloader.findOrderInfo("ad", "5") == null);
    }

    @Test
    public void failedGameQuerySendsItsResult() throws Exception {
        OrderInfo info = new OrderInfo();
        info.type = "game";
        info.orderId = "g1";
        // /missing is neither the order path nor a served file, so the server answers 404 and this
        // order's query fails.
        info.queryUrl = server.url("/missing");
        info.enableV3Event = true;
        info.downloadModel = new AdDownloadModel.Builder().setDownloadUrl(server.url("/game.apk")).build();
        assertTrue(manager.getOrderDownloader().addOrderInfo(info));
        // Checked without waiting, so add_order_download must already be logged by the time
        // addOrderInfo returns.
        assertTrue(logged("add_order_download").getAsBoolean());

        manager.getOrderDownloader().scheduleQuery();
        Await.until(logged("order_download_query_result {\"order_status\":-1"));
        assertEquals("game", OrderDownloader.findOrderInfo("game", "g1").type);
    }
}
