// Stand-in for the download engine's mime types.
package com.ss.android.socialbase.downloader.constants;

public final class MimeTypes {
    public static final String APK = "application/vnd.android.package-archive";
}
