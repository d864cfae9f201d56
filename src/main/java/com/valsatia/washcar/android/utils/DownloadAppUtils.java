package com.valsatia.washcar.android.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import java.io.File;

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

    /**
     * Starts the installer for an APK in the app's external Downloads folder, through the app's
     * FileProvider.
     */
    public static void installApk(Context context, String fileName) {
        File apk = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName);
        Uri uri = FileProvider.getUriForFile(context, "com.valsatia.washcar.android.fileprovider", apk);
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setDataAndType(uri, APK_MIME_TYPE);
        install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(install);
    }
}
