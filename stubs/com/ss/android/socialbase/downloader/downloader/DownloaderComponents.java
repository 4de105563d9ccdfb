// Stand-in for the download engine's component registry. It needs nothing from the depend it is given.
package com.ss.android.socialbase.downloader.downloader;

public final class DownloaderComponents {

    public interface IDownloaderDepend {
    }

    public static void setDownloaderDepend(IDownloaderDepend depend) {
    }
}
