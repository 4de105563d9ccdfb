/*
 * Holds one shared instance, created when the class loads and returned by getInstance; it keeps no
 * state.
 */
package com.ss.android.downloadlib.stats;

public class AdStats {

    private static final AdStats instance = new AdStats();

    public static AdStats getInstance() {
        return instance;
    }
}
