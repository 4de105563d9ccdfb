/*
 * A plain value class behind DownloadEventConfig that is filled only through its Builder. With no
 * setter called, both tags are null and both flags are false, so
 * DownloadDispatcher.sendDownloadEvent sends nothing for it.
 */
package com.ss.android.downloadad.api.download;

import com.ss.android.download.api.download.DownloadEventConfig;

public class AdDownloadEventConfig implements DownloadEventConfig {

    private String clickButtonTag;
    private String clickItemTag;
    private boolean enableV3Event;
    private boolean enableClickEvent;

    @Override
    public String getClickButtonTag() {
        return clickButtonTag;
    }

    @Override
    public String getClickItemTag() {
        return clickItemTag;
    }

    @Override
    public boolean isEnableClickEvent() {
        return enableClickEvent;
    }

    @Override
    public boolean isEnableV3Event() {
        return enableV3Event;
    }

    public static final class Builder {
        /**
         * The Builder writes into one instance from the start, so build answers the same object
         * every time, and a setter called after build changes a config already handed out. A fresh
         * Builder is needed for each independent config.
         */
        private final AdDownloadEventConfig config = new AdDownloadEventConfig();

        public Builder setClickButtonTag(String clickButtonTag) {
            config.clickButtonTag = clickButtonTag;
            return this;
        }

        public Builder setClickItemTag(String clickItemTag) {
            config.clickItemTag = clickItemTag;
            return this;
        }

        public Builder setIsEnableV3Event(boolean enableV3Event) {
            config.enableV3Event = enableV3Event;
            return this;
        }

        public Builder setIsEnableClickEvent(boolean enableClickEvent) {
            config.enableClickEvent = enableClickEvent;
            return this;
        }

        public AdDownloadEventConfig build() {
            return config;
        }
    }
}
