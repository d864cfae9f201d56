/*
 * Exposes APK downloading to React Native through the system DownloadManager and reports progress
 * back as JS events. downloading enqueues the request, stores the download id, and (re)starts a
 * one-second Timer that runs the single shared mTimerTask. Each tick queries the row for
 * mDownloadId, turns status and byte counts into a status code and a percentage, and hands them to
 * the main-looper handler. The handler emits "EventReminderDownloadApk" through sendEvent. Success
 * or failure cancels both the task and the timer, so the next downloading call must reset the task
 * before it can schedule it again.
 */
package com.valsatia.washcar.android.downloadApk;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.valsatia.washcar.android.MainApplication;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

public class DownloadApkModule extends ReactContextBaseJavaModule {
    /**
     * Static, yet assigned by every constructor, so the context of the most recently built module
     * is the one that handler events and installApp use.
     */
    private static ReactApplicationContext reactContext;
    Activity myActivity;
    DownloadManager downManager;
    public static String appName;

    /**
     * Resolved once, when the module is constructed; it is used only for the failure toast shown
     * from the timer thread.
     */
    Context mainContext = MainApplication.getContext();
    /**
     * Id of the latest enqueued download. The task filters every query by it, so a new downloading
     * call moves polling to the new download.
     */
    private long mDownloadId;
    /**
     * A single Query object is reused, and setFilterById rewrites its filter on each tick.
     */
    private DownloadManager.Query query = new DownloadManager.Query();

    /**
     * Replaced on each downloading call; the old instance is cancelled first so its thread stops.
     */
    private Timer mTimer;

    public DownloadApkModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    // 定时查询下载进度
    private TimerTask mTimerTask = new TimerTask() {
        @Override
        public void run() {
            // 通过下载id查询
            Cursor cursor = downManager.query(query.setFilterById(mDownloadId));
            if (cursor != null && cursor.moveToFirst()) {

                int progress = -1;
                //已下载的大小
                long bytes_downloaded = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                //下载的描述
                String description = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_DESCRIPTION));
                //下载id
                String id = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
                //下载文件的本地地址
                String local_url = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                //下载的媒体类型
                String media_type = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_MEDIA_TYPE));
                //下载的标题
                String title = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_TITLE));
                //文件总大小
                long bytes_total = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

                //下载的状态(1-暂停，2-等待/下载中，3-成功，4-失败)
                int status;

                int downloadStatus = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                // Status codes sent to JS: paused gives 1, pending or running gives 2, failed
                // gives 4, and any other value gives 2. Successful first sets 1, and the success
                // check below then overwrites it with 3, so JS receives 3 for success.
                switch (downloadStatus) {
                    case DownloadManager.STATUS_PAUSED:
                        status = 1;
                        break;
                    case DownloadManager.STATUS_PENDING:
                    case DownloadManager.STATUS_RUNNING:
                        status = 2;
                        break;
                    case DownloadManager.STATUS_SUCCESSFUL:

                        status = 1;
                        break;
                    // A failure shows a toast and stops polling. The current tick still posts its
                    // message, so JS gets one final event with status 4.
                    case DownloadManager.STATUS_FAILED:
                        UiThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(mainContext, "下载失败", Toast.LENGTH_LONG).show();
                            }
                        });
                        mTimerTask.cancel();
                        mTimer.cancel();
                        status = 4;
                        break;
                    default:
                        status = 2;
                        break;
                }
                //下载进度
                progress = bytes_total > 0 ? (int) ((bytes_downloaded * 100l) / bytes_total) : 0;
                //下载成功
                if (downloadStatus == DownloadManager.STATUS_SUCCESSFUL) {
                    // Stops further ticks and the timer's thread after the success report. The
                    // task's state must then be reset before it can be scheduled again.
                    mTimerTask.cancel();
                    mTimer.cancel();
                    status = 3;
                }


                //下载进度返回给前台
                Message msg = Message.obtain();
                Bundle mBundle = new Bundle();
                mBundle.putInt("progressMsg", progress);
                mBundle.putInt("downStatus", status);
                msg.setData(mBundle);
                handler.sendMessage(msg);
            }
            cursor.close();
        }
    };

    @ReactMethod
    public void downloading(String url, String appname, String description) {
        appName = appname;

        myActivity = getCurrentActivity();// 获取当前Activity
        // Requires a foreground Activity: getCurrentActivity supplies both the DownloadManager and
        // the destination directory.
        downManager = (DownloadManager) myActivity.getSystemService(Context.DOWNLOAD_SERVICE);

        // 下载的http链接
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        // 为这个请求设置一些标志
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
                .setMimeType("application/vnd.android.package-archive")// 设置为apk类型
                .setTitle("驿公里洗车")// 设置通知窗口标题
                .setDescription(description == null || "".equals(description) ? "驿公里洗车正在下载中..." : description)// 设置通知窗口描述
                .setAllowedOverRoaming(false)// 漫游网络是否可以下载
                .setVisibleInDownloadsUi(true)// 设置在下载UI中显示
                .allowScanningByMediaScanner();
        // 设置下载路径为 ... /Android/data/packagename/files/Download，不用读写权限
        request.setDestinationInExternalFilesDir(myActivity, Environment.DIRECTORY_DOWNLOADS, appname);


        // enqueue returns the id used for polling. commit writes it to the "ggfw_download"
        // preferences synchronously, before the timer starts.
        mDownloadId = downManager.enqueue(request);
        SharedPreferences preferences = myActivity.getSharedPreferences("ggfw_download", Context.MODE_PRIVATE);
        preferences.edit().putLong("ggfw_download_apk", mDownloadId).commit();


        // 开启定时器，每1秒执行一次
        // An earlier download's timer stops, so only one timer runs the shared task.
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        // Timer.schedule throws IllegalStateException for a task that was already scheduled or
        // cancelled. Resetting the field through reflection is what lets the one shared mTimerTask
        // instance be scheduled again on the second and later downloads.
        try {
            // 重置TimerTask的内部状态，使其可以被再次调度
            Field field = TimerTask.class.getDeclaredField("state");
            field.setAccessible(true);
            field.set(mTimerTask, 0);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A delay of 0 runs the first query at once, then every 1000 ms until success or failure
        // cancels the timer.
        mTimer.schedule(mTimerTask, 0, 1000);

    }

    @ReactMethod
    public void installApp() {
        DownLoadBroadcastReceiver receiver = new DownLoadBroadcastReceiver();
        // Delegates installation, passing the static context from the latest constructed module.
        receiver.installApp(reactContext);

    }

    /**
     * React Native's NativeEventEmitter calls addListener and removeListeners on the module, so
     * both must exist even though they only log.
     */
    @ReactMethod
    public void addListener(String eventName) {
        // RN事件监听所需的方法，这里只打印日志
        Log.d("down212121212", "addListener-" + eventName);
    }

    @ReactMethod
    public void removeListeners(Integer count) {
        // RN移除事件监听所需的方法，这里只打印日志
        // count表示移除了几个事件的监听。
        Log.d("down212121212", "removeListeners-" + count);
    }

    /**
     * Bound to the main looper, so handleMessage and the emit run on the main thread whichever
     * thread sent the message.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            WritableMap map = Arguments.createMap();
            Bundle b = msg.getData();
            int progress = b.getInt("progressMsg");
            int downloadStatus = b.getInt("downStatus");

            map.putInt("progress", progress);
            map.putInt("downloadStatus", downloadStatus);

            // JS listeners on "EventReminderDownloadApk" receive a map of the form {progress,
            // downloadStatus}, with progress from 0 to 100 and a status from 1 to 4.
            sendEvent(reactContext, "EventReminderDownloadApk", map);

        }


    };

    /**
     * Emits through RCTDeviceEventEmitter, which needs the JS side of the given context to be
     * loaded.
     */
    private void sendEvent(ReactContext reactContext, String eventName,
                           WritableMap params) {
        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);

    }

    @Override
    public String getName() {
        // JS looks the module up under this name in NativeModules.
        return "DownloadApkModule";
    }

}
