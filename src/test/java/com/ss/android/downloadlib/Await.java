/*
 * Polls the condition up to 500 times, idling Robolectric's main looper and then sleeping 20 ms
 * after each miss, so posted work can run; it then asserts the condition holds.
 */
package com.ss.android.downloadlib;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Waits up to 10 s for a condition, running the main looper meanwhile. */
final class Await {

    static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }
}
