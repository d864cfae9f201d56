/*
 * Robolectric tests that drive MyPushMsgService and MyPushClickActivity the way the push SDK and a
 * notification tap would, then check what they leave behind. The checks cover token binding to the
 * saved phone number, notifications posted only when POST_NOTIFICATIONS is granted, and tap
 * routing: action "0" goes to a browser view intent, any other action opens MainActivity. In that
 * second case the message waits in MessageStore until SendEventModule is told the index component
 * is up, and then reaches JS as an event. setUp clears MessageStore's static flag and its queue so
 * every test starts from the same state.
 */
package com.valsatia.washcar.android.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.alibaba.fastjson.JSON;
import com.alipay.pushsdk.data.MPPushMsg;
import com.facebook.react.bridge.ReactContext;
import com.mpaas.mps.adapter.api.MPPush;
import com.valsatia.washcar.android.MainActivity;
import com.valsatia.washcar.android.MainApplication;
import com.valsatia.washcar.android.constants.RNSendEventConstants;
import com.valsatia.washcar.android.constants.SharedPreferencesConstants;
import com.valsatia.washcar.android.reactlibrary.SendEventModule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private MainApplication app;
    private MyPushMsgService service;

    @Before
    public void setUp() {
        app = (MainApplication) RuntimeEnvironment.getApplication();
        // create() runs the service's onCreate, so the instance behaves as one the system has
        // started.
        service = Robolectric.buildService(MyPushMsgService.class).create().get();
        // With this flag false, a tapped message is expected to wait in the queue instead of going
        // to JS, as tapOtherwiseOpensTheAppAndQueuesTheMessageUntilJsTakesIt shows.
        MessageStore.indexComponentUnmount = false;
        MessageStore.getInstance().clearMessages();
    }

    /**
     * Every field is filled. The params text nests an object and an array that mixes a number, a
     * string, a boolean and null, so a later check can see that params survive as nested JSON.
     */
    private static MPPushMsg message(String action, String url) {
        MPPushMsg msg = new MPPushMsg();
        msg.setId("m1");
        msg.setTitle("洗车完成");
        msg.setContent("请取车");
        msg.setAction(action);
        msg.setUrl(url);
        msg.setIconUrl("");
        msg.setImageUrl("");
        msg.setCustomId("c1");
        msg.setParams("{\"orderId\":7,\"car\":{\"plate\":\"A1\"},\"tags\":[1,\"x\",true,null]}");
        return msg;
    }

    /**
     * The message is serialized with fastjson into the PUSH_MSG_VALUE extra. setup() then runs the
     * click activity through create, start and resume.
     */
    private void tap(MPPushMsg msg) {
        Intent intent = new Intent(app, MyPushClickActivity.class)
                .putExtra(NotificationHelper.PUSH_MSG_VALUE, JSON.toJSONString(msg));
        Robolectric.buildActivity(MyPushClickActivity.class, intent).setup();
    }

    /**
     * Counts log lines under ReactContext.JS_LOG_TAG that begin with the event name and a space.
     * The tests read this count as the number of events sent to JS, and it is cumulative within a
     * test.
     */
    private static long jsEvents(String eventName) {
        return ShadowLog.getLogsForTag(ReactContext.JS_LOG_TAG).stream()
                .filter(log -> log.msg.startsWith(eventName + " ")).count();
    }

    private void assertAppOpened() {
        // Each call removes one intent from the shadow's queue of started activities, so two calls
        // see two different starts.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void tokenIsBoundToTheSavedPhoneNumberOnlyAndUnbound() {
        // No phone number has been saved yet, so the token is expected to stay unbound.
        service.onTokenReceive("token-a");
        assertNull(MPPush.getBoundUser("token-a"));

        // commit() writes synchronously, so the number is stored before onTokenReceive reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(SharedPreferencesConstants.UserMobile, "13800000000").commit();
        service.onTokenReceive("token-b");
        assertEquals("13800000000", MPPush.getBoundUser("token-b"));

        service.unbindResultToken("token-b", "13800000000");
        assertNull(MPPush.getBoundUser("token-b"));
    }

    @Test
    public void messageBecomesANotificationOnlyWhenNotificationsAreAllowed() {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // The message still counts as handled (true) even though no notification may be shown.
        assertTrue(service.onMessageReceive(message("1", "")));
        assertEquals(0, shadowOf(manager).size());

        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        service.onMessageReceive(message("1", ""));
        // The lookup is by id, so the service is expected to post under id 0 with no tag.
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals("洗车完成", notification.extras.getString(Notification.EXTRA_TITLE));
        // The shadow of the PendingIntent returns the intent it wraps, so the tap target can be
        // checked without firing it.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MyPushClickActivity.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void tapWithActionZeroOpensTheBrowser() {
        tap(message("0", "https://portal.service.example/news.html"));
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://portal.service.example/news.html", browser.getDataString());
        // A browser tap queues nothing for JS.
        assertTrue(MessageStore.getInstance().getMessages().isEmpty());
    }

    @Test
    public void tapOtherwiseOpensTheAppAndQueuesTheMessageUntilJsTakesIt() {
        tap(message("1", "https://portal.service.example/order.html"));
        assertAppOpened();
        List<?> queued = MessageStore.getInstance().getMessages();
        assertEquals(1, queued.size());
        String queuedText = queued.get(0).toString();
        // The queued entry's text is expected to be JSON, with params as an object rather than a
        // quoted string.
        assertTrue(queuedText, queuedText.contains("\"notificationType\":\"ManualMessage\""));
        assertTrue(queuedText, queuedText.contains("\"params\":{\"orderId\":7,\"car\":{\"plate\":\"A1\"},\"tags\":[1,\"x\",true,null]}"));
        assertEquals(0, jsEvents(RNSendEventConstants.SendEventPushNotification));

        // Marking the index component as up through SendEventModule is expected to flush the queue
        // as one event.
        ReactContext reactContext = app.getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
        reactContext.getNativeModule(SendEventModule.class).setIndexComponentUnmount(true);
        assertTrue(MessageStore.getInstance().getMessages().isEmpty());
        assertEquals(1, jsEvents(RNSendEventConstants.SendEventPushNotification));

        // With JS up, the next message goes to it at once.
        tap(message("1", "https://portal.service.example/order.html"));
        assertTrue(MessageStore.getInstance().getMessages().isEmpty());
        // Two, because the log is not cleared and still holds the event from the flush above.
        assertEquals(2, jsEvents(RNSendEventConstants.SendEventPushNotification));
    }

    @Test
    public void tapOnAMessageWithoutPicturesCustomIdOrParamsOpensTheApp() {
        MPPushMsg msg = message("1", "https://portal.service.example/order.html");
        msg.setIconUrl(null);
        msg.setImageUrl(null);
        msg.setCustomId(null);
        msg.setParams(null);
        tap(msg);
        assertAppOpened();
        assertEquals(1, MessageStore.getInstance().getMessages().size());
    }

    @Test
    public void vendorChannelClickOpensTheAppAndClearsTheBadge() {
        // A click from a vendor channel goes through the same path as a notification tap. It also
        // turns on automatic badge clearing with MainActivity as the badge activity.
        assertTrue(service.onChannelMessageClick(message("1", "https://portal.service.example/order.html")));
        assertAppOpened();
        assertEquals(1, MessageStore.getInstance().getMessages().size());
        assertTrue(MPPush.isBadgeAutoClearEnabled());
        assertEquals(MainActivity.class.getName(), MPPush.getBadgeActivityClassName());
    }
}
