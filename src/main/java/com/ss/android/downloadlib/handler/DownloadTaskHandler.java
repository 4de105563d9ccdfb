/*
 * Gives the download engine one shared executor: each task goes to a cached thread pool, which
 * reuses idle threads and starts a new one when all of them are busy.
 */
package com.ss.android.downloadlib.handler;

import com.ss.android.socialbase.appdownloader.AppDownloader;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the engine's download tasks, each on a thread of its own.
 */
public class DownloadTaskHandler implements AppDownloader.IDownloadTaskHandler {

    private static final DownloadTaskHandler instance = new DownloadTaskHandler();
    /**
     * A cached pool has no thread limit, so a task never waits in a queue behind another.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static DownloadTaskHandler getInstance() {
        return instance;
    }

    @Override
    public void execute(Runnable task) {
        executor.execute(task);
    }
}
