/*
 * Drives AdDownloadManager end to end under Robolectric against a local file server. The tests
 * cover binding a model and clicking to download, pausing, resuming and cancelling, querying
 * models, handling only bound models, clearing old ones and reporting storage. Each test serves
 * its own file name so downloads do not collide, and Await.until polls for work done on background
 * threads. click is the way tests start or pause a download, always with V3 and click events on.
 */
package com.ss.android.downloadlib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ss.android.download.api.download.DownloadModel;
import com.ss.android.download.api.download.DownloadStatusChangeListener;
import com.ss.android.download.api.download.listener.DownloadEventListener;
import com.ss.android.downloadad.api.download.AdDownloadController;
import com.ss.android.downloadad.api.download.AdDownloadEventConfig;
import com.ss.android.downloadad.api.download.AdDownloadModel;
import com.ss.android.downloadad.api.model.AdModel;
import com.ss.android.downloadlib.addownload.GlobalInfo;
import com.ss.android.downloadlib.addownload.model.ModelQueryItem;
import com.ss.android.localserver.LocalServer;
import com.ss.android.socialbase.downloader.constants.DownloadStatus;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdDownloadManagerTest {

    /**
     * One server is shared by every test and is never stopped; files are told apart by their path.
     */
    private static final LocalServer server = new LocalServer();
    private final AdDownloadManager manager = AdDownloadManager.getInstance(RuntimeEnvironment.getApplication());

    /**
     * Every served model has id 7 and a package name built from the file name, so app.apk gives
     * com.example.app.apk.
     */
    private DownloadModel serve(String name, byte[] data) {
        return new AdDownloadModel.Builder().setId(7).setDownloadUrl(server.addFile("/" + name, data))
                .setPackageName("com.example." + name).build();
    }

    private static byte[] bytes(int size) {
        byte[] data = new byte[size];
        // Seeding Random with the size makes the content repeatable for each size, so a failed
        // comparison can be rerun with the same bytes.
        new Random(size).nextBytes(data);
        return data;
    }

    private void click(DownloadModel model) {
        // Mode 2 with click events on starts a bound download, and, as pausesResumesAndCancels
        // shows, it pauses one that is running.
        manager.startDownloadWithController(model.getDownloadUrl(), model.getId(), 2,
                new AdDownloadEventConfig.Builder().setIsEnableV3Event(true).setIsEnableClickEvent(true)
                        .setClickButtonTag("button").setClickItemTag("item").build(),
                new AdDownloadController.Builder().build());
    }

    @Test
    public void downloadsABoundModelAndTellsItsListeners() throws Exception {
        byte[] data = bytes(100_000);
        DownloadModel model = serve("app.apk", data);
        // Listener callbacks arrive on download threads, so both lists are synchronized.
        final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
        final List<String> everyDownload = Collections.synchronizedList(new ArrayList<String>());
        // This listener is not tied to one model, so it hears every download that finishes; only
        // this model's URL turns up.
        manager.addDownloadListener(new DownloadEventListener() {
            @Override
            public void onDownloadFinished(DownloadInfo info) {
                everyDownload.add(info.getUrl());
            }
        });
        manager.startDownload(RuntimeEnvironment.getApplication(), 0, new DownloadStatusChangeListener() {
            @Override
            public void onDownloadStart(DownloadInfo info) {
                heard.add("start");
            }

            @Override
            public void onDownloadActive(DownloadInfo info) {
                heard.add("progress " + info.getCurBytes() + "/" + info.getTotalBytes());
            }

            @Override
            public void onDownloadFinished(DownloadInfo info) {
                heard.add("finish");
            }
        }, model);
        // Binding alone does not start the transfer; the click does.
        click(model);
        Await.until(() -> heard.contains("finish"));
        assertEquals("start", heard.get(0));
        // At least one progress report shows the whole file, 100,000 of 100,000 bytes.
        assertTrue(heard.contains("progress 100000/100000"));
        assertEquals(Collections.singletonList(model.getDownloadUrl()), everyDownload);
        DownloadInfo info = manager.getDownloadInfo(model.getDownloadUrl());
        assertArrayEquals(data, Files.readAllBytes(info.getTargetFile().toPath()));
        // Looking the download up by file name and save path gives back the very object found by
        // URL.
        assertSame(info, manager.getDownloadInfoByName(info.getName(), info.getSavePath()));
        assertFalse(manager.isDownloading(model.getDownloadUrl()));

        // A finished download is not started again, and its click event goes to AppLog.
        click(model);
        assertEquals(DownloadStatus.SUCCESSED, info.getStatus());
        manager.sendDownloadEvent(model.getDownloadUrl(), model.getId(), 2);
        // The click event's label is the click button tag, button.
        assertTrue(ShadowLog.getLogsForTag("AppLog").get(0).msg.contains("\"label\":\"button\""));
    }

    @Test
    public void pausesResumesAndCancels() throws Exception {
        // Two million bytes leave enough time to click while the download is still running.
        byte[] data = bytes(2_000_000);
        final DownloadModel model = serve("big.apk", data);
        final AtomicInteger paused = new AtomicInteger();
        final List<DownloadModel> downloadingAfterResume = new ArrayList<>();
        manager.startDownloadById(0, new DownloadStatusChangeListener() {
            @Override
            public void onDownloadActive(DownloadInfo info) {
                // The first progress report with bytes still to come clicks again, which pauses
                // the download. After the resume, the first report records which models are
                // downloading.
                if (paused.get() == 0 && info.getCurBytes() < info.getTotalBytes()) {
                    click(model);
                } else if (downloadingAfterResume.isEmpty()) {
                    downloadingAfterResume.addAll(manager.getDownloadingModels());
                }
            }

            @Override
            public void onDownloadPaused(DownloadInfo info) {
                paused.incrementAndGet();
            }
        }, model);
        click(model);
        Await.until(() -> paused.get() == 1);
        // A paused download counts as uncompleted but not as downloading.
        assertEquals(model, manager.getUncompletedModels().get(0));
        assertTrue(manager.getDownloadingModels().isEmpty());

        // Setting the status back to RUNNING resumes the download.
        manager.setDownloadStatus(model.getDownloadUrl(), DownloadStatus.RUNNING);
        Await.until(() -> manager.getDownloadInfo(model.getDownloadUrl()).getStatus() == DownloadStatus.SUCCESSED);
        // The first progress report after the resume saw this model, and only it, among the
        // downloading models.
        assertEquals(List.of(model), downloadingAfterResume);
        DownloadInfo info = manager.getDownloadInfo(model.getDownloadUrl());
        assertArrayEquals(data, Files.readAllBytes(info.getTargetFile().toPath()));

        // Cancelling removes both the download record and the file on disk.
        manager.cancelDownload(model.getDownloadUrl());
        assertNull(manager.getDownloadInfo(model.getDownloadUrl()));
        assertFalse(info.getTargetFile().exists());
    }

    @Test
    public void answersModelQueriesOnTheMainThread() throws Exception {
        // A single byte is enough, since only the binding is queried.
        DownloadModel model = serve("query.apk", new byte[1]);
        manager.startDownload(RuntimeEnvironment.getApplication(), 0, null, model);
        final List<AdModel> answer = new ArrayList<>();
        // The second URL was never bound, so only one model comes back.
        manager.queryAdModels(List.of(new ModelQueryItem(model.getDownloadUrl()), new ModelQueryItem("http://127.0.0.1/none")),
                models -> answer.addAll(models));
        Await.until(() -> !answer.isEmpty());
        assertEquals(1, answer.size());
        // The answer wraps the very model object that was bound.
        assertSame(model, answer.get(0).getDownloadModel());
    }

    @Test
    public void handlesOnlyModelsItDownloadsAndClearsOldOnes() throws Exception {
        DownloadModel model = serve("handled.apk", new byte[1]);
        AtomicInteger unHandled = new AtomicInteger();
        // A model that was never bound goes to the unhandled callback, so the count is 1.
        manager.handleDownloadModel(model, null, unHandled::incrementAndGet);
        assertEquals(1, unHandled.get());

        manager.startDownload(RuntimeEnvironment.getApplication(), 0, null, model);
        // With the flag false the click starts nothing, so no download record exists.
        manager.setDownloadFlag(model.getDownloadUrl(), false);
        click(model);
        assertNull(manager.getDownloadInfo(model.getDownloadUrl()));
        manager.setDownloadFlag(model.getDownloadUrl(), true);
        click(model);
        Await.until(() -> manager.getDownloadInfo(model.getDownloadUrl()).getStatus() == DownloadStatus.SUCCESSED);
        // Once the model is bound and downloaded it is handled, and the count stays at 1.
        manager.handleDownloadModel(model, null, unHandled::incrementAndGet);
        assertEquals(1, unHandled.get());

        // The short sleep lets the model's age pass 0 ms before clearAdCache(0) runs, so it counts
        // as old and is cleared.
        Thread.sleep(5);
        manager.clearAdCache(0);
        assertTrue(manager.getUncompletedModels().isEmpty());
        // After clearing there is no model to describe, so nothing is logged.
        manager.sendDownloadEvent(model.getDownloadUrl(), model.getId(), 2);
        assertTrue(ShadowLog.getLogsForTag("AppLog").isEmpty());
    }

    @Test
    public void storageReportHonoursTheMinimumSize() throws Exception {
        // A minimum as large as Integer.MAX_VALUE is above the free space, so space_unoccupied is
        // reported. A minimum of 1 is exceeded, so the report is empty.
        GlobalInfo.setSettings(new JSONObject().put("report_download_info_min_available_size", Integer.MAX_VALUE));
        assertTrue(manager.getStorageReport().getLong("space_unoccupied") > 0);
        GlobalInfo.setSettings(new JSONObject().put("report_download_info_min_available_size", 1));
        assertEquals(0, manager.getStorageReport().length());
    }
}
