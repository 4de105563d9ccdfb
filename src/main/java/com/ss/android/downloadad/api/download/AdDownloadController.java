/*
 * A stateless controller; its Builder takes no settings and builds a new instance on each call.
 */
package com.ss.android.downloadad.api.download;

import com.ss.android.download.api.download.DownloadController;

public class AdDownloadController implements DownloadController {

    public static final class Builder {
        public AdDownloadController build() {
            return new AdDownloadController();
        }
    }
}
