/*
 * Runs delayed tasks on one worker thread. Each task checks the paused flag under the instance
 * lock when it falls due: held tasks wait in a list, and resume clears the flag and hands them
 * back to the worker. pause and resume share that lock with the check, so a task that falls due is
 * either held or run, never both.
 */
package com.ss.android.downloadlib;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * One worker thread for delayed tasks. While paused, tasks that fall due are held, and resume
 * runs them.
 */
public class TaskExecutor {

    private static final TaskExecutor instance = new TaskExecutor();
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    private final List<Runnable> heldTasks = new ArrayList<>();
    private boolean paused;

    public static TaskExecutor getInstance() {
        return instance;
    }

    public void executeDelayed(final Runnable task, long delay) {
        executor.schedule(new Runnable() {
            @Override
            public void run() {
                // Only the check is locked; task.run happens outside the lock, so a task may call
                // pause or resume itself without blocking.
                synchronized (TaskExecutor.this) {
                    if (paused) {
                        heldTasks.add(task);
                        return;
                    }
                }
                task.run();
            }
        }, delay, TimeUnit.MILLISECONDS);
    }

    public synchronized void pause() {
        paused = true;
    }

    public synchronized void resume() {
        paused = false;
        for (Runnable task : heldTasks) {
            // Held tasks go to the worker at once, in the order they fell due, without waiting out
            // any delay again.
            executor.execute(task);
        }
        heldTasks.clear();
    }
}
