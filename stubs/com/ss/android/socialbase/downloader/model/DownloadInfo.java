// Stand-in for the download engine's record of one download: where it goes, its status and its bytes.
package com.ss.android.socialbase.downloader.model;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadInfo {
    private final String url;
    private final String name;
    private final String savePath;
    private final String mimeType;
    private final AtomicInteger status = new AtomicInteger();
    private volatile long curBytes;
    private volatile long totalBytes;

    public DownloadInfo(String url, String name, String savePath, String mimeType) {
        this.url = url;
        this.name = name;
        this.savePath = savePath;
        this.mimeType = mimeType;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public String getSavePath() {
        return savePath;
    }

    public String getMimeType() {
        return mimeType;
    }

    public File getTargetFile() {
        return new File(savePath, name);
    }

    public int getStatus() {
        return status.get();
    }

    public void setStatus(int status) {
        this.status.set(status);
    }

    /** Moves to update only from expect, so that a pause or cancel is never overwritten. */
    public boolean changeStatus(int expect, int update) {
        return status.compareAndSet(expect, update);
    }

    public long getCurBytes() {
        return curBytes;
    }

    public void setCurBytes(long curBytes) {
        this.curBytes = curBytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }
}
