/*
 * Walks through what a host app does with the SDK and prints the results instead of asserting
 * them. It points the order API setting at a local server and initialises the SDK. It opens two ad
 * screens and starts a download from a model and a click. It then books an order and keeps running
 * the main looper until both downloads have finished and the order is no longer booked.
 */
package com.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.AdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.adapter.activity.TTStandardActivity;
import com.ss.android.download.api.download.DownloadModel;
import com.ss.android.download.api.download.listener.DownloadEventListener;
import com.ss.android.downloadad.api.download.AdDownloadController;
import com.ss.android.downloadad.api.download.AdDownloadEventConfig;
import com.ss.android.downloadad.api.download.AdDownloadModel;
import com.ss.android.downloadlib.AdDownloadManager;
import com.ss.android.downloadlib.OrderDownloader;
import com.ss.android.downloadlib.addownload.GlobalInfo;
import com.ss.android.localserver.LocalServer;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What a host app does with the SDK, run under Robolectric; the servers are the local stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    private static TTStandardActivity launch(Application app, int key) {
        Intent intent = new Intent(app, TTStandardActivity.class).putExtra(TTStandardActivity.ACTIVITY_KEY, key);
        return Robolectric.buildActivity(TTStandardActivity.class, intent).setup().get();
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocalServer server = new LocalServer();
        // The setting is placed before init, so everything the SDK does afterwards sees the local
        // order API address.
        GlobalInfo.setSettings(new JSONObject().put("ad_order_api", server.url(LocalServer.ORDER_PATH)));

        TTAdSdk.init(app, new AdConfig("5001", null));
        ViewGroup content = launch(app, TTStandardActivity.TYPE_3).findViewById(android.R.id.content);
        System.out.println("ad screen 3 shows: " + ((TextView) content.getChildAt(0)).getText());
        // The second launch uses key 42 and prints whether the activity finished at once.
        System.out.println("ad screen 42 finished: " + launch(app, 42).isFinishing());

        AdDownloadManager manager = AdDownloadManager.getInstance(app);
        // The latch waits for two finishes: the game download and the booked order's download.
        final CountDownLatch finished = new CountDownLatch(2);
        manager.addDownloadListener(new DownloadEventListener() {
            @Override
            public void onDownloadActive(DownloadInfo info) {
                System.out.println(info.getName() + " progress " + info.getCurBytes() + "/" + info.getTotalBytes());
            }

            @Override
            public void onDownloadFinished(DownloadInfo info) {
                System.out.println(info.getName() + " finished: " + info.getTargetFile().length() + " bytes");
                finished.countDown();
            }
        });
        // The server serves 40,000 zero bytes at /game.apk, and the builder takes the URL that
        // addFile returns.
        DownloadModel model = new AdDownloadModel.Builder().setId(1).setPackageName("com.example.game")
                .setDownloadUrl(server.addFile("/game.apk", new byte[40_000])).build();
        // startDownload binds the model without a status listener. The click below, with the same
        // URL and id and default configs, is what starts the transfer.
        manager.startDownload(app, 0, null, model);
        manager.startDownloadWithController(model.getDownloadUrl(), model.getId(), 2,
                new AdDownloadEventConfig.Builder().build(), new AdDownloadController.Builder().build());

        // The local server books order 77 with a 1,000-byte file, so the order API can answer it
        // once it is queried.
        server.book("77", 1, 0, server.addFile("/booked.apk", new byte[1_000]), "com.example.booked");
        System.out.println("order 77 booked: " + manager.getOrderDownloader().addOrder("ad", "77"));
        // scheduleQuery sets the downloader asking the order API about booked orders.
        manager.getOrderDownloader().scheduleQuery();
        // The order's download starts on the main thread.
        for (int i = 0; i < 200 && (finished.getCount() > 0 || OrderDownloader.findOrderInfo("ad", "77") != null); i++) {
            // Each round idles the main looper so that posted work, such as the order's download
            // start, actually runs. The loop stops once both downloads have finished and order 77
            // is gone, or after 200 rounds of about 50 ms, roughly ten seconds.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        System.out.println("order 77 still booked: " + (OrderDownloader.findOrderInfo("ad", "77") != null));
        // The server is stopped only after polling ends, so it keeps answering for as long as
        // downloads may still need it.
        server.stop();
    }
}
