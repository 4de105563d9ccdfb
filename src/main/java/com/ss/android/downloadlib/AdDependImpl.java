/*
 * A stateless AdDepend, created at class load and shared through getInstance.
 */
package com.ss.android.downloadlib;

import com.ss.android.downloadad.api.AdDepend;

public class AdDependImpl implements AdDepend {

    private static final AdDependImpl instance = new AdDependImpl();

    public static AdDependImpl getInstance() {
        return instance;
    }
}
