/*
 * A read-only interface; DownloadDispatcher.sendDownloadEvent reads it to choose a click tag when
 * click events are enabled.
 */
package com.ss.android.download.api.download;

/**
 * How a download's events are sent: the click tags, and whether click and V3 events go out.
 */
public interface DownloadEventConfig {

    String getClickButtonTag();

    String getClickItemTag();

    boolean isEnableClickEvent();

    boolean isEnableV3Event();
}
