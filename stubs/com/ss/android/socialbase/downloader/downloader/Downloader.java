// Stand-in for the download engine's store: the downloads of this process, by URL. It keeps no
// cache on disk, so it has nothing to sync.
package com.ss.android.socialbase.downloader.downloader;

import android.content.Context;

import com.ss.android.socialbase.downloader.constants.DownloadStatus;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Downloader {
    private static final Downloader instance = new Downloader();
    private final Map<String, DownloadInfo> infos = new ConcurrentHashMap<>();

    public interface IDownloadCacheSyncListener {
    }

    public static Downloader getInstance(Context context) {
        return instance;
    }

    public void registerDownloadCacheSyncListener(IDownloadCacheSyncListener listener) {
    }

    public List<DownloadInfo> getAllDownloadInfos() {
        return new ArrayList<>(infos.values());
    }

    public DownloadInfo getDownloadInfo(String url) {
        return infos.get(url);
    }

    public void putDownloadInfo(DownloadInfo info) {
        infos.put(info.getUrl(), info);
    }

    public void removeDownloadInfo(String url) {
        infos.remove(url);
    }

    public List<DownloadInfo> getUnCompletedDownloadInfosWithMimeType(String mimeType) {
        List<DownloadInfo> list = new ArrayList<>();
        for (DownloadInfo info : infos.values()) {
            if (info.getStatus() != DownloadStatus.SUCCESSED && mimeType.equals(info.getMimeType())) {
                list.add(info);
            }
        }
        return list;
    }

    public DownloadInfo getDownloadInfo(String name, String savePath) {
        for (DownloadInfo info : infos.values()) {
            if (info.getName().equals(name) && info.getSavePath().equals(savePath)) {
                return info;
            }
        }
        return null;
    }
}
