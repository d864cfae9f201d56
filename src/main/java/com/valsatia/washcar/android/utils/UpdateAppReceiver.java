/*
 * Handles two DownloadManager broadcasts: a completed download whose id matches the one
 * DownloadAppUtils saved starts installApk with the saved file name, and a click on a download
 * notification opens the system downloads list.
 */
package com.valsatia.washcar.android.utils;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Starts the installer when the app's download (DownloadAppUtils) is complete; a tap on the
 * download notification opens the downloads list.
 */
public class UpdateAppReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // downloadId is held only in memory and starts at -1; the != -1 test stops a broadcast
            // without an id from matching before anything was enqueued, and downloads made by
            // others carry other ids.
            if (id != -1 && id == DownloadAppUtils.downloadId) {
                DownloadAppUtils.installApk(context, DownloadAppUtils.downloadFileName);
            }
        } else if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(action)) {
            Intent downloads = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
            // A receiver's context is not an activity, so starting an activity from it needs a new
            // task.
            downloads.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(downloads);
        }
    }
}
