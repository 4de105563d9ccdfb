/*
 * An empty marker interface; AdDependImpl is its shared implementation.
 */
package com.ss.android.downloadad.api;

public interface AdDepend {
}
