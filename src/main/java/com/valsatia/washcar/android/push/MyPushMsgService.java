/*
 * Receives mPaaS push callbacks and turns them into notifications, navigation and JS events.
 * Tokens arrive through onTokenReceive and onChannelTokenReceive and are kept in static fields;
 * the push token is bound to the stored user mobile when one exists. An incoming message is shown
 * as a notification whose tap opens MyPushClickActivity with the message serialized as JSON. A
 * vendor channel tap comes straight to onChannelMessageClick. Both paths build the same JS map
 * shape, through transformPushMsgJson or transformPushMsg, and meet in handleMsg, which opens a
 * browser or brings MainActivity forward and sends the map through MessageStore.
 */
package com.valsatia.washcar.android.push;

import alipay.yunpushcore.rpc.ResultPbPB;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.alibaba.fastjson.JSON;
import com.alipay.pushsdk.content.MPPushMsgServiceAdapter;
import com.alipay.pushsdk.data.MPPushMsg;
import com.alipay.pushsdk.data.PushOsType;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.valsatia.washcar.android.MainActivity;
import com.valsatia.washcar.android.MainApplication;
import com.valsatia.washcar.android.R;
import com.valsatia.washcar.android.constants.RNSendEventConstants;
import com.valsatia.washcar.android.constants.SharedPreferencesConstants;
import com.valsatia.washcar.android.utils.JsonToReadableMap;
import com.valsatia.washcar.android.utils.SharedPreferencesUtil;
import com.mpaas.mps.adapter.api.MPPush;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPushMsgService extends MPPushMsgServiceAdapter {
    /**
     * Static so that other classes can read the latest tokens without holding the service
     * instance.
     */
    public static String token;
    public static String mpaasPushToken;
    public static PushOsType channel;

    public static String channelToken;
    Context mainContext = MainApplication.getContext();

    private static final String CHANNEL_MSG = "CHANNEL_MSG";

    @Override
    protected void onTokenReceive(String token) {
        //自建通道 token，用户需要保存
        Log.d("PUSH--","收到自建通道 token: " + token);
        // Kept even when no user is stored, so binding can be done later with this value.
        mpaasPushToken = token;
        //获取本地存储中已经保存的手机号码
        String userMobile = SharedPreferencesUtil.getString(SharedPreferencesConstants.UserMobile,null);
        //绑定token用户id
        if(userMobile != null && !userMobile.isEmpty()){
            // Binds only when a non-empty mobile is stored; the mobile serves as the user id for
            // the binding.
            bindResultToken(token,userMobile);
        }

    }

    @Override
    protected void onChannelTokenReceive(String token, PushOsType type) {
        //表示三方通道 token，小米、华为、OPPO、VIVO 厂商通道 token
        channelToken = token;
        // Vendor-channel token and its OS type are only stored here; nothing in this class binds
        // them.
        channel = type;
    }

    //绑定token用户
    public void bindResultToken(String token,String userId)  {
        boolean isReceiveNotifications = SharedPreferencesUtil.getBoolean(SharedPreferencesConstants.IsReceiveNotifications,false);
        try {
            // Any exception from the bind call is printed and swallowed, so a failed bind only
            // shows up in the log.
            ResultPbPB resultPbPB = MPPush.bind(mainContext, userId, token,userId);
            // 进行解析 resp 的处理
            String content = null;
            if (resultPbPB.success) {
                content = "绑定 userId 成功";
            } else {
                content = "绑定 userId 错误：" + resultPbPB.code;
            }
            Log.i("PUSH--", content);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //取消绑定token用户
    public void unbindResultToken(String token,String userId) {
        try {
            MPPush.unbind(mainContext, userId, token);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected boolean onMessageReceive(MPPushMsg mpPushMsg) {
        showNotification(mpPushMsg);
        // Returning true reports the message as handled after it is shown as a local notification.
        return true;
    }

    private void showNotification(MPPushMsg mpPushMsg) {
        String title = mpPushMsg.getTitle();
        String content = mpPushMsg.getContent();

        // 创建通知渠道（适用于 Android 8.0 及以上版本）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "MyNotifications";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel("MyNotifications", name, importance);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }

        Intent intent = new Intent(mainContext, MyPushClickActivity.class);
        // 添加额外的数据到 Intent 中
        intent.putExtra(NotificationHelper.PUSH_MSG_VALUE, JSON.toJSONString(mpPushMsg));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 together with FLAG_UPDATE_CURRENT makes every notification share one
        // PendingIntent whose extras are replaced by the newest message. FLAG_IMMUTABLE is
        // required for PendingIntents on newer Android targets.
        PendingIntent pendingIntent = PendingIntent.getActivity(mainContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mainContext, "MyNotifications")
                .setContentTitle(title)
                .setContentText(content)
                .setSmallIcon(R.mipmap.icon)
                .setPriority(NotificationCompat.PRIORITY_HIGH)// 设置高优先级
                .setDefaults(NotificationCompat.DEFAULT_ALL) // 设置声音、震动和灯光
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(mainContext);

        // 检查通知权限并发送通知
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            // 没有通知权限则不发送
            return;
        }
        // Notification id 0 is fixed, so each new notification replaces the previous one instead
        // of stacking.
        notificationManager.notify(0, builder.build());
    }


    @Override
    protected boolean onChannelMessageClick(MPPushMsg mpPushMsg) {
        MainApplication mainApplication = (MainApplication) MyPushMsgService.this.getApplication();

        // "ManualMessage" is written into notificationType so JS can tell how the message reached
        // it.
        WritableMap pushMessage = transformPushMsg(mpPushMsg,"ManualMessage");
        //处理消息
        String action =  mpPushMsg.getAction();
        String uri =  mpPushMsg.getUrl();
        // Only an empty string skips handling. A null url still passes this check and reaches
        // handleMsg.
        if(!"".equals(uri)){
            handleMsg(mainApplication,mainContext,pushMessage,action,uri,NotificationHelper.PushChannel.NOTIFY);
        }


        //通知消息清除所有角标
        clearBadge();

        return true;
    }

    public void clearBadge() {
        try {
            // Enables automatic badge clearing and names the activity class used for the badge;
            // any SDK exception is printed and ignored.
            MPPush.setBadgeAutoClearEnabled(mainContext, true);
            MPPush.setBadgeActivityClassName(mainContext, "com.valsatia.washcar.android.MainActivity");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 统一方法处理消息
     * @param application application
     * @param targetContext targetContext
     * @param pushMessage pushMessage
     * @param action 打开方式：0是打开网页  其他是打开app
     * @param uri url
     * @param channel 渠道
     */

    public void handleMsg(MainApplication application,Context targetContext,WritableMap pushMessage,String action,String uri,String channel)  {
        // Example: action "0" with a non-empty uri opens that uri in the browser. Action "1", or
        // "0" with an empty uri, takes the else branch and brings MainActivity forward.
        if (action.equals("0") && !Objects.equals(uri, "")) {
            //Intent -- 告诉操作系统你想要启动浏览器，而不是你的应用。
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            //意图的附加标志
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            targetContext.startActivity(intent);
        }
        else {
            Intent intent = new Intent(targetContext, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity to the front instead of
            // stacking a new one.
            targetContext.startActivity(intent);

            //发送数据给RN
            sendMessageToJs(application, RNSendEventConstants.SendEventPushNotification, pushMessage);

        }

    }

    /**
     * 发送消息给js
     * @param application application
     * @param eventName 事件名
     * @param message 消息
     */

    public void sendMessageToJs(MainApplication application,String eventName,WritableMap message){
        try{
            // 获取 ReactInstanceManager 和当前的 ReactContext-- 应该获取到RN运行的上下文
            ReactContext reactContext = application.getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
            Log.i("PUSH--","开始发送消息");
            MessageStore.getInstance().sendOrStoreMessage(reactContext,eventName,message);
        }catch (NullPointerException e){
            MessageStore.getInstance().sendOrStoreMessage(null,eventName,message);

        }

    }




    /**
     * 处理消息推送方法（常规推送返回消息处理）
     * */

    public WritableMap transformPushMsg(MPPushMsg mpPushMsg,String notificationType){

        String id =  mpPushMsg.getId();
        boolean isSilent =  mpPushMsg.isSilent();
        //通知标题
        String title = mpPushMsg.getTitle();
        //通知内容
        String content = mpPushMsg.getContent();

        //附加参数

        String action =  mpPushMsg.getAction();
        String uri = mpPushMsg.getUrl();
        int pushStyle = mpPushMsg.getPushStyle();
        String iconUrl = mpPushMsg.getIconUrl();
        String imageUrl = mpPushMsg.getImageUrl();
        String customId = mpPushMsg.getCustomId();
        String customValuesString = mpPushMsg.getParams();
        WritableMap jsFormattedMessage = new WritableNativeMap();
        // 创建一个 WritableMap 对象
        WritableMap data = new WritableNativeMap();
        //自定义为apns的格式
        WritableMap aps = new WritableNativeMap();
        // 将通知消息内容添加到 aps 子对象中
        WritableMap alert = new WritableNativeMap();
        alert.putString("title", title);
        alert.putString("body", content);
        aps.putMap("alert", alert);
        data.putMap("aps",aps);

        //处理params
        if(!(customValuesString == null || customValuesString.trim().isEmpty())){
            JSONObject json = null;
            try {
                json = new JSONObject(customValuesString);
                WritableMap params = JsonToReadableMap.convertJsonToReadableMap(json);
                data.putMap("params",params);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }


        }

        // 添加附加参数
        data.putString("id", id);
        data.putBoolean("isSilent", isSilent);
        data.putString("action", action);
        data.putString("uri",uri);
        data.putInt("pushStyle",pushStyle);
        data.putString("iconUrl",iconUrl);
        data.putString("imageUrl",imageUrl);
        data.putString("customId",customId);



        // 将 data 添加到 jsFormattedMessage 中
        jsFormattedMessage.putMap("data", data);

        //标注此处理消息的类型（是否点击通知进行消息处理的）
        jsFormattedMessage.putString("notificationType",notificationType);

        // A fresh map is built on every call; React Native maps can be sent across the bridge only
        // once.
        return jsFormattedMessage;

    }

    /**
     * 处理消息推送方法（离线推送）
     * */
    public WritableMap transformPushMsgJson(JSONObject pushMsgJson,String notificationType) throws JSONException {
        // Same output as transformPushMsg, built from the stored JSON. The serializer leaves out
        // null fields, so iconUrl, imageUrl, customId and params may be absent and read as null;
        // every other key is required, and "silent" is read but written out as "isSilent".
        String id =  pushMsgJson.getString("id");
        boolean isSilent =  pushMsgJson.getBoolean("silent");
        //通知标题
        String title = pushMsgJson.getString("title");
        //通知内容
        String content = pushMsgJson.getString("content");

        //附加参数

        String action =  pushMsgJson.getString("action");
        String uri = pushMsgJson.getString("url");
        int pushStyle = pushMsgJson.getInt("pushStyle");
        String iconUrl = pushMsgJson.optString("iconUrl", null);
        String imageUrl = pushMsgJson.optString("imageUrl", null);
        String customId = pushMsgJson.optString("customId", null);
        // params was serialized as a string value, so it is parsed as JSON a second time below,
        // under the same rules as in transformPushMsg.
        String customValuesString = pushMsgJson.optString("params", null);
        WritableMap jsFormattedMessage = new WritableNativeMap();
        // 创建一个 WritableMap 对象
        WritableMap data = new WritableNativeMap();
        //自定义为apns的格式
        WritableMap aps = new WritableNativeMap();
        // 将通知消息内容添加到 aps 子对象中
        WritableMap alert = new WritableNativeMap();
        alert.putString("title", title);
        alert.putString("body", content);
        aps.putMap("alert", alert);
        data.putMap("aps",aps);
        //处理params
        if(!(customValuesString == null || customValuesString.trim().isEmpty())){
            JSONObject json = null;
            try {
                json = new JSONObject(customValuesString);
                WritableMap params = JsonToReadableMap.convertJsonToReadableMap(json);
                data.putMap("params",params);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }

        }

        // 添加附加参数
        data.putString("id", id);
        data.putBoolean("isSilent", isSilent);
        data.putString("action", action);
        data.putString("uri",uri);
        data.putInt("pushStyle",pushStyle);
        data.putString("iconUrl",iconUrl);
        data.putString("imageUrl",imageUrl);
        data.putString("customId",customId);



        // 将 data 添加到 jsFormattedMessage 中
        jsFormattedMessage.putMap("data", data);

        //标注此处理消息的类型（是否点击通知进行消息处理的）
        jsFormattedMessage.putString("notificationType",notificationType);
        // Gives the same shape as transformPushMsg, so JS handles both paths the same way.
        return jsFormattedMessage;

    }


}
