/*
 * Starts an AsyncTask on the platform's shared thread pool so that a long task does not hold up
 * the next one; each task can be started only once.
 */
package com.ss.android.downloadlib.utils;

import android.os.AsyncTask;

public class AsyncTaskUtils {

    /**
     * Runs tasks in parallel rather than on AsyncTask's serial executor.
     */
    @SafeVarargs
    public static <P> void execute(AsyncTask<P, ?, ?> task, P... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
