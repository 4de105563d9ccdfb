/*
 * A shared AdModelProvider with no state, created at class load; every getInstance call answers
 * the same object.
 */
package com.ss.android.downloadlib;

import com.ss.android.downloadad.api.AdModelProvider;

public class AdModelProviderImpl implements AdModelProvider {

    private static final AdModelProviderImpl instance = new AdModelProviderImpl();

    public static AdModelProviderImpl getInstance() {
        return instance;
    }
}
