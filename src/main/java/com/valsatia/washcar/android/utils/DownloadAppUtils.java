package com.valsatia.washcar.android.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

/**
 * Downloads a new version of the app with Android's DownloadManager; UpdateAppReceiver installs
 * it when the download is complete.
 */
public class DownloadAppUtils {

    static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    // The app's download: its DownloadManager id and its file name in the app's external
    // Downloads folder.
    static long downloadId = -1;
    static String downloadFileName;

    public static void downloadForAutoInstall(Context context, String url, String fileName, String title) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, fileName);
        request.setMimeType(APK_MIME_TYPE);
        request.setTitle(title);
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        downloadFileName = fileName;
        downloadId = manager.enqueue(request);
    }
}
