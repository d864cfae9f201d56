/*
 * Compares the id in the system's download-complete broadcast with the download id kept in the
 * app's private preferences, and on a match starts the installer through DownloadAppUtils for the
 * file named by DownloadApkModule.appName.
 */
package com.valsatia.washcar.android.downloadApk;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valsatia.washcar.android.utils.DownloadAppUtils;

/**
 * Installs the APK that DownloadApkModule downloaded, when asked or when its download completes.
 */
public class DownLoadBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        long apkId = context.getSharedPreferences("ggfw_download", Context.MODE_PRIVATE).getLong("ggfw_download_apk", -1);
        // -1 is the default on both sides, so the id != -1 test stops a broadcast that has no id
        // from matching while no id has been saved yet.
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction()) && id != -1 && id == apkId) {
            installApp(context);
        }
    }

    public void installApp(Context context) {
        DownloadAppUtils.installApk(context, DownloadApkModule.appName);
    }
}
