// Stand-in for the app download engine: downloads a URL over HTTP into a file on a task handler's
// thread, with pause, resume (by an HTTP range) and cancel, and reports each status change.
package com.ss.android.socialbase.appdownloader;

import android.content.Context;
import android.net.Uri;

import com.ss.android.socialbase.downloader.constants.DownloadStatus;
import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class AppDownloader {
    private static final AppDownloader instance = new AppDownloader();
    private Context context;
    private IAppDownloadDepend downloadDepend;
    private IAppDownloadEventListener eventListener;
    private IDownloadTaskHandler taskHandler;

    public interface IMiscConfig {
    }

    public interface IAppDownloaderDepend {
    }

    public interface IAppDownloadDepend {
        File getDownloadDir();
    }

    public interface IAppDownloadEventListener {
        void onStatusChanged(DownloadInfo info);
    }

    public interface IDownloadTaskHandler {
        void execute(Runnable task);
    }

    public static AppDownloader getInstance() {
        return instance;
    }

    public void init(Context context, String configName, IMiscConfig miscConfig,
                     IAppDownloadDepend downloadDepend, IAppDownloaderDepend appDownloaderDepend) {
        this.context = context;
        this.downloadDepend = downloadDepend;
    }

    public void setCacheSyncDepend(Downloader.IDownloadCacheSyncListener depend) {
    }

    public void setAppDownloadEventListener(IAppDownloadEventListener listener) {
        eventListener = listener;
    }

    public void setDownloadTaskHandler(IDownloadTaskHandler handler) {
        taskHandler = handler;
    }

    public List<DownloadInfo> getAllDownloadInfos(Context context) {
        return Downloader.getInstance(context).getAllDownloadInfos();
    }

    public DownloadInfo getDownloadInfo(Context context, String url) {
        return Downloader.getInstance(context).getDownloadInfo(url);
    }

    /** Starts url from its first byte. */
    public void download(String url, String mimeType) {
        File dir = downloadDepend.getDownloadDir();
        dir.mkdirs();
        DownloadInfo info = new DownloadInfo(url, Uri.parse(url).getLastPathSegment(), dir.getPath(), mimeType);
        info.getTargetFile().delete();
        info.setStatus(DownloadStatus.START);
        Downloader.getInstance(context).putDownloadInfo(info);
        run(info);
    }

    public void pause(String url) {
        DownloadInfo info = getDownloadInfo(context, url);
        if (info != null && !info.changeStatus(DownloadStatus.RUNNING, DownloadStatus.PAUSED)) {
            info.changeStatus(DownloadStatus.START, DownloadStatus.PAUSED);
        }
    }

    public void resume(String url) {
        DownloadInfo info = getDownloadInfo(context, url);
        if (info != null && info.changeStatus(DownloadStatus.PAUSED, DownloadStatus.START)) {
            run(info);
        }
    }

    public void cancel(String url) {
        DownloadInfo info = getDownloadInfo(context, url);
        if (info != null) {
            info.setStatus(DownloadStatus.CANCELED);
            Downloader.getInstance(context).removeDownloadInfo(url);
            info.getTargetFile().delete();
        }
    }

    private void run(final DownloadInfo info) {
        taskHandler.execute(new Runnable() {
            @Override
            public void run() {
                notifyStatus(info);
                try {
                    transfer(info);
                } catch (IOException e) {
                    if (info.changeStatus(DownloadStatus.RUNNING, DownloadStatus.FAILED)
                            || info.changeStatus(DownloadStatus.START, DownloadStatus.FAILED)) {
                        notifyStatus(info);
                    }
                }
            }
        });
    }

    private void transfer(DownloadInfo info) throws IOException {
        File file = info.getTargetFile();
        long done = file.length();
        HttpURLConnection connection = (HttpURLConnection) new URL(info.getUrl()).openConnection();
        if (done > 0) {
            connection.setRequestProperty("Range", "bytes=" + done + "-");
        }
        int code = connection.getResponseCode();
        if (code / 100 != 2) {
            throw new IOException("HTTP " + code + " for " + info.getUrl());
        }
        boolean append = code == HttpURLConnection.HTTP_PARTIAL;
        done = append ? done : 0;
        info.setTotalBytes(done + connection.getContentLengthLong());
        if (!info.changeStatus(DownloadStatus.START, DownloadStatus.RUNNING)) {
            finish(info);
            return;
        }
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file, append)) {
            byte[] buffer = new byte[8192];
            int read;
            while (info.getStatus() == DownloadStatus.RUNNING && (read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                done += read;
                info.setCurBytes(done);
                notifyStatus(info);
            }
        }
        info.changeStatus(DownloadStatus.RUNNING, DownloadStatus.SUCCESSED);
        finish(info);
    }

    private void finish(DownloadInfo info) {
        if (info.getStatus() == DownloadStatus.CANCELED) {
            info.getTargetFile().delete();
        } else {
            notifyStatus(info);
        }
    }

    private void notifyStatus(DownloadInfo info) {
        if (eventListener != null) {
            eventListener.onStatusChanged(info);
        }
    }
}
