/*
 * Gives callers one static entry point that runs a Runnable synchronously; anything the task
 * throws reaches the caller.
 */
package com.ss.android.downloadlib.invoke;

public class RunnableInvoker {

    /**
     * Runs the task at once on the calling thread.
     */
    public static void invoke(Runnable runnable) {
        runnable.run();
    }
}
