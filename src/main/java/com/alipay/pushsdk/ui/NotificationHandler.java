/*
 * Builds and posts a local notification from a push message. Push style 2 first downloads the
 * message image and icon into the app's files directory, blocking until each download ends. Then
 * an expanded custom layout is filled from that state, and the layout and the tap and dismiss
 * PendingIntents go into a Notification.Builder. The image fields are set by prepareImageInfo and
 * read by generateBigContentView, so two messages should not be handled at once on one instance.
 * Notification ids come from a counter kept in PushPreferences.
 */
package com.alipay.pushsdk.ui;

import android.app.ActivityOptions;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.alipay.mobile.common.transport.Request;
import com.alipay.mobile.common.transport.Response;
import com.alipay.mobile.common.transport.TransportCallbackAdapter;
import com.alipay.mobile.common.transport.download.DownloadManager;
import com.alipay.mobile.common.transport.download.DownloadRequest;
import com.alipay.pushsdk.data.MPPushMsg;
import com.alipay.pushsdk.util.IntentUtils;
import com.alipay.pushsdk.util.PushPreferences;
import com.alipay.pushsdk.util.log.LogUtil;
import com.alipay.rome.O;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * 展示本地通知
 * <p>兼容不同的 android 版本</p>
 */
public class NotificationHandler {
    /**
     * Subdirectory of the app's internal files directory; generateDownloadPath appends the last
     * segment of the image URL to it.
     */
    private static final String MPS_IMAGE_DIR = "mps/image/";

    private static final String TAG = "NotificationHandler";
    /**
     * Formats the send time shown in the custom layout as 24-hour hour and minute, e.g. 14:05.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

    // 图片显示宽度 (dp)
    private static final int DEFAULT_IMAGE_SCALE = 225;
    // 消息图标显示宽度 (dp)
    private static final int DEFAULT_ICON_SCALE = 38;

    /**
     * Set on each prepareImageInfo call from whether the matching URL is non-empty;
     * generateBigContentView reads a download result only when its flag is true.
     */
    private boolean hasMsgImage;
    private boolean hasMsgIcon;

    /**
     * Each holds a download target and its completion flag, and is replaced only when the matching
     * URL is non-empty.
     */
    private ImageInfo msgImageInfo;
    private ImageInfo msgIconInfo;

    /**
     * Returns the id used to post, or 0 when no NotificationManager is available. For style 2 the
     * calling thread blocks until both image downloads finish, fail or are cancelled.
     */
    public int showNotification(Context context, MPPushMsg pushMsg) {

        String title = pushMsg.getTitle();
        String content = pushMsg.getContent();
        String imageUrl = pushMsg.getImageUrl();
        // 消息图标
        String iconUrl = pushMsg.getIconUrl();
        // push消息样式
        int pushStyle = pushMsg.getPushStyle();

        // Stays 0 if the package lookup fails, and later code skips setting any icon when it is
        // not positive.
        int smallIcon = 0;
        PackageManager pm = context.getPackageManager();

        try {
            // 获取小图标
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            smallIcon = appInfo.icon;
        } catch (PackageManager.NameNotFoundException e) {
        }
        // Only style 2 downloads images. Style 1 still gets the custom layout with text only, and
        // style 0 or below gets no custom layout.
        if (pushStyle == 2) {
            // 1. download images
            prepareImageInfo(context, imageUrl, iconUrl);
        }
        // 2. update remoteView
        RemoteViews remoteView = generateBigContentView(context, pushStyle, title, content, smallIcon);

        Bundle bundle = null;
        Intent intent;
        int notifyId = 0;

        // The first notification uses 10000 and later ones add one, e.g. a stored 10004 gives
        // 10005. The counter is saved only after notify, so a missing manager does not advance it.
        int curNotifId = PushPreferences.getInstance(context).getInt("notifyId");
        if (curNotifId == 0) {
            notifyId = 10000;
        } else {
            notifyId = curNotifId + 1;
        }

        // On API 34 and up, reflection builds an ActivityOptions bundle that allows a background
        // activity start. If any step throws, bundle stays null and the PendingIntents are created
        // without options.
        if (Build.VERSION.SDK_INT >= 34) {
            try {
                // 通过反射调用 ActivityOptions.setPendingIntentBackgroundActivityStartMode()
                LogUtil.d(TAG, "start setPendingIntentBackgroundActivityStartMode by reflect");
                Class<?> activityOptionsClass = Class.forName("android.app.ActivityOptions");
                Field field = activityOptionsClass.getDeclaredField("MODE_BACKGROUND_ACTIVITY_START_ALLOWED");
                field.setAccessible(true);
                int modeBgActivityStartAllow = (Integer)field.get(null);
                Method method = activityOptionsClass.getMethod("setPendingIntentBackgroundActivityStartMode", int.class);
                ActivityOptions options = (ActivityOptions) method.invoke(ActivityOptions.makeBasic(), modeBgActivityStartAllow);
                method = activityOptionsClass.getMethod("toBundle");
                bundle = (Bundle) method.invoke(options);
            } catch (Exception e) {
                LogUtil.w(TAG, "android.os.Build.VERSION.SDK_INT >= 34, but setPendingIntentBackgroundActivityStartMode reflect failed");
                e.printStackTrace();
            }
        }
        // notifyId doubles as the PendingIntent request code.
        intent = IntentHelper.createUserClickIntent(context, pushMsg);
        // 用户点击跳转
        PendingIntent clickPendingIntent = PendingIntent.getActivity(context, notifyId, intent, IntentUtils.immutable(PendingIntent.FLAG_ONE_SHOT), bundle);

        // 用户忽略
        Intent ignoreIntent = IntentHelper.createUserIgnoreIntent(context, pushMsg);
        // FLAG_ONE_SHOT lets each intent fire once; IntentUtils.immutable wraps the flags before
        // they reach PendingIntent.
        PendingIntent ignorePendingIntent = PendingIntent.getActivity(context, notifyId, ignoreIntent, IntentUtils.immutable(PendingIntent.FLAG_ONE_SHOT), bundle);

        // 3. generate notification
        NotificationManager notificationManager = (NotificationManager)context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (null != notificationManager) {

            Notification notification = generateNotification(context, title, content, smallIcon, remoteView,
                    clickPendingIntent, ignorePendingIntent);

            // Posting with an id already shown replaces that notification.
            notificationManager.notify(notifyId, notification);

            PushPreferences.getInstance(context).putInt("notifyId", notifyId);
            return notifyId;
        }
        return 0;
    }

    /**
     * Takes an id returned by showNotification; does nothing when the manager is unavailable.
     */
    public void cancelNotification(Context context, int id) {
        NotificationManager notificationManager = (NotificationManager)context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (null != notificationManager) {
            notificationManager.cancel(id);
            LogUtil.d(TAG, "cancel notifyId: " + id);
        }
    }

    /**
     * Empty title or content and a non-positive icon are left unset on the builder rather than set
     * as blanks.
     */
    private Notification generateNotification(Context context, String title, String content, int smallIcon, RemoteViews remoteView,
                                                 PendingIntent clickPendingIntent, PendingIntent ignorePendingIntent) {
        Notification.Builder builder = new Notification.Builder(context);
        if (!TextUtils.isEmpty(title)) {
            builder.setContentTitle(title);
        }
        if (!TextUtils.isEmpty(content)) {
            builder.setContentText(content);
        }
        if (smallIcon > 0) {
            builder.setSmallIcon(smallIcon);
        }

        // android 8.0+ 需要指定通知渠道
        if (Build.VERSION.SDK_INT >= 26) {
            // On API 26 and up Android shows the notification only if a channel with this id
            // exists.
            builder.setChannelId("mpaas_default");
        }
        // build big content view for android 7+
        if (Build.VERSION.SDK_INT >= 24 && null != remoteView) {
            // The expanded custom view is set only on API 24 and up, and only when the style
            // produced one.
            builder.setCustomBigContentView(remoteView);
        }

        // Auto-cancel removes the notification when tapped; the delete intent fires when the user
        // dismisses it, starting the ignore flow.
        Notification notification = builder.setAutoCancel(true).setWhen(System.currentTimeMillis()).setContentIntent(clickPendingIntent)
                .setDeleteIntent(ignorePendingIntent).build();
        return notification;
    }

    /**
     * Returns null when pushStyle is 0 or below; otherwise it fills title, time, app icon and
     * content, and for style 2 also the downloaded image and icon.
     */
    private RemoteViews generateBigContentView(Context context, int pushStyle, String title, String content, int smallIcon) {
        RemoteViews remoteView = null;
        if (pushStyle > 0) {
            remoteView = new RemoteViews(context.getPackageName(), O.layout.notification_custom_big_content_view);
            // 标题
            remoteView.setTextViewText(O.id.tv_msg_title, title);
            // 发送的时间
            remoteView.setTextViewText(O.id.tv_msg_time, getTimeText());
            // 应用小图标
            if (smallIcon > 0) {
                remoteView.setImageViewResource(O.id.iv_app_icon, smallIcon);
            }
            // 消息详情
            boolean needShowTxt = !TextUtils.isEmpty(content);
            if (needShowTxt) {
                remoteView.setTextViewText(O.id.tv_msg_content, content);
            }
            // GONE, not INVISIBLE, so an empty content row takes no space in the layout.
            remoteView.setViewVisibility(O.id.tv_msg_content, needShowTxt ? View.VISIBLE : View.GONE);

            if (pushStyle == 2) {
                // 显示消息图片
                boolean hasImageCont = false;
                // A failed download or a null decode hides the image view instead of leaving an
                // empty frame.
                if (hasMsgImage && msgImageInfo.downloaded) {
                    Bitmap bitmap = decodeImage2Bitmap(context,msgImageInfo.path, DEFAULT_IMAGE_SCALE);
                    if (null != bitmap) {
                        hasImageCont = true;
                        remoteView.setImageViewBitmap(O.id.iv_msg_image, bitmap);
                    }
                }
                remoteView.setViewVisibility(O.id.iv_msg_image, hasImageCont ? View.VISIBLE : View.GONE);

                // 显示消息小图标
                boolean hasIconCont = false;
                if (hasMsgIcon && msgIconInfo.downloaded) {
                    Bitmap bitmap = decodeImage2Bitmap(context, msgIconInfo.path, DEFAULT_ICON_SCALE);
                    if (null != bitmap) {
                        hasIconCont = true;
                        remoteView.setImageViewBitmap(O.id.iv_msg_icon, bitmap);
                    }
                }
                remoteView.setViewVisibility(O.id.iv_msg_icon, hasIconCont ? View.VISIBLE : View.GONE);
            }
        }
        return remoteView; // generate remoteView
    }

    /**
     * Decodes in two passes: bounds only, to pick a sample size for the target width in dp, then
     * the real decode. Returns null for an empty path, a missing file or an undecodable image.
     */
    private Bitmap decodeImage2Bitmap(Context context, String path, int showScale) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        Bitmap bitmap = null;
        FileInputStream fis = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // 设置颜色模式
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            // 获取缩放因子
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            // Example: at density 3 the 225 dp target is 675 px, so a 2000 px wide image gives
            // 2000 / 675 = 2 and is decoded at half size. A 600 px image gives 0, so it is decoded
            // at full size. BitmapFactory rounds larger sample sizes down to a power of two, so 3
            // acts as 2.
            int scale = options.outWidth / dip2px(context, showScale);
            if (scale > 0) {
                options.inSampleSize = scale;
            }

            fis = new FileInputStream(file);
            // 解码
            options.inJustDecodeBounds = false;
            // Reuses the options with inJustDecodeBounds now false, so the sample size and RGB_565
            // apply; the result is null if the file is not a valid image.
            bitmap = BitmapFactory.decodeStream(fis, null, options);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (null != fis) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return bitmap;
    }

    /**
     * Builds one ImageInfo per non-empty URL, starts every download, then waits for them all, so
     * generateBigContentView sees final downloaded flags.
     */
    private void prepareImageInfo(Context context, String imageUrl, String iconUrl) {
        // 1 download image
        List<ImageInfo> imageInfoList = new ArrayList<>();
        hasMsgImage = !TextUtils.isEmpty(imageUrl);
        if (hasMsgImage) {
            String path = generateDownloadPath(context, imageUrl);
            msgImageInfo = new ImageInfo(imageUrl, path);
            imageInfoList.add(msgImageInfo);
        }
        hasMsgIcon = !TextUtils.isEmpty(iconUrl);
        if (hasMsgIcon) {
            String path = generateDownloadPath(context, iconUrl);
            msgIconInfo = new ImageInfo(iconUrl, path);
            imageInfoList.add(msgIconInfo);
        }

        if (imageInfoList.size() > 0) {
            // The latch count equals the number of downloads, one or two, and each download's
            // callback counts it down exactly once.
            final CountDownLatch cdl = new CountDownLatch(imageInfoList.size());

            for (ImageInfo imageInfo : imageInfoList) {
                downloadImage(context, imageInfo, cdl);
            }

            try {
                // Waits with no timeout. If interrupted it goes on, and images not yet downloaded
                // are hidden.
                cdl.await(); // 同步等待图片下载完成
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Example: a URL ending in /p/cat.png gives mps/image/cat.png under the files directory. An
     * existing file of that name is deleted first, so the download writes a fresh copy.
     */
    private String generateDownloadPath(Context context, String imageUrl) {
        String fileName = imageUrl.substring(imageUrl.lastIndexOf("/"));
        File dst = new File(context.getFilesDir(), MPS_IMAGE_DIR + fileName);
        if (dst.exists()) {
            boolean deleted = dst.delete();
            LogUtil.d(TAG, "file [" + dst + "] already exists, delete = " + deleted);
        }
        return dst.getAbsolutePath();
    }

    /**
     * Creates a new DownloadManager for each image. Success, failure and cancel each release the
     * latch once, so the waiting thread cannot hang on a failed download.
     */
    private void downloadImage(Context context, ImageInfo imageInfo, final CountDownLatch cdl) {
        // 1. create DownloadManager
        DownloadManager dm = new DownloadManager(context);
        // 2. create DownloadRequest
        DownloadRequest request = new DownloadRequest(imageInfo.url);
        request.setPath(imageInfo.path);
        request.setTransportCallback(new TransportCallbackAdapter() {
            // download successfully
            public void onPostExecute(Request request, Response response) {
                // The flag is set before countDown, so the thread returning from await sees it.
                imageInfo.downloaded = true;
                cdl.countDown();
            }

            // download fail
            public void onFailed(Request request, int errorNo, String errorMsg) {
                cdl.countDown();
            }

            // download cancel
            public void onCancelled(Request request) {
                cdl.countDown();
            }
        });
        // 3. start download
        dm.addDownload(request);
    }

    private String getTimeText() {
        Date date = new Date(System.currentTimeMillis());
        return sdf.format(date);
    }

    /**
     * Rounds to the nearest pixel: density 2.75 and 225 dp give 618.75 + 0.5, truncated to 619.
     */
    private int dip2px(Context context, int dp) {
        float f = context.getResources().getDisplayMetrics().density;
        return (int) ((f * dp) + 0.5f);
    }

    /**
     * Links a URL to its local path. The downloaded flag is written by the download success
     * callback and read after the latch wait.
     */
    private static class ImageInfo {
        String url;
        String path;
        boolean downloaded;

        public ImageInfo(String url, String path) {
            this.url = url;
            this.path = path;
        }
    }
}
