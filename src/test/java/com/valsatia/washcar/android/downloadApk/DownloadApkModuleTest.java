/*
 * Robolectric test of DownloadApkModule under a live React context, with a DownloadManager shadow
 * that sets each enqueued request's progress and status by its order. The test calls downloading
 * three times and waits for the JS events the module emits, which ShadowLog records under
 * ReactContext's JS log tag, then checks the install intent. RunningDownloads and awaitEvent link
 * the module's repeated progress reports to the progress and status values asserted.
 */
package com.valsatia.washcar.android.downloadApk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReactContext;
import com.valsatia.washcar.android.MainApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DownloadApkModuleTest.RunningDownloads.class)
public class DownloadApkModuleTest {

    /**
     * The host's download manager: the first download running half done, as a running one
     * reports, the second running a quarter done, the third failed.
     */
    @Implements(DownloadManager.class)
    public static class RunningDownloads extends ShadowDownloadManager {
        @Implementation
        @Override
        protected long enqueue(DownloadManager.Request request) {
            // The request's shadow holds the size, progress and status that the module's queries
            // will read.
            ShadowRequest shadow = Shadow.extract(request);
            shadow.setTotalSize(2048);
            // getRequestCount is the number of requests already enqueued, so the first gets 1024 /
            // 1 = 1024 of 2048 bytes (50%), the second 1024 / 2 = 512 (25%) and the third 1024 / 3
            // = 341.
            shadow.setBytesSoFar(1024 / (getRequestCount() + 1));
            // Counts 0 and 1 are running; from the third request on, the status is failed.
            shadow.setStatus(getRequestCount() < 2 ? DownloadManager.STATUS_RUNNING : DownloadManager.STATUS_FAILED);
            return super.enqueue(request);
        }
    }

    /** FileProvider keeps its roots in a static cache, which outlives a test's temporary folders. */
    @Before
    public void forgetFileProviderRoots() throws ReflectiveOperationException {
        // Clears FileProvider's cached roots so this test's folders are used.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void downloadsTheApkWithProgressEventsAndInstallsIt() throws Exception {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        ReactInstanceManager manager = app.getReactNativeHost().getReactInstanceManager();
        manager.createReactContextInBackground();
        // Resuming the host with a set-up activity gives the React context a current activity
        // before the module is used.
        manager.onHostResume(Robolectric.buildActivity(Activity.class).setup().get());
        ReactContext reactContext = manager.getCurrentReactContext();
        DownloadApkModule module = reactContext.getNativeModule(DownloadApkModule.class);

        module.downloading("https://backend.service.example/download/washcar.apk", "washcar.apk", "");
        ShadowDownloadManager downloads = shadowOf(app.getSystemService(DownloadManager.class));
        // The first call enqueues exactly one request.
        assertEquals(1, downloads.getRequestCount());

        // 50 matches 1024 of 2048 bytes for the first request.
        String event = awaitEvent("EventReminderDownloadApk ");
        assertTrue(event, event.startsWith("EventReminderDownloadApk "));
        assertTrue(event, event.contains("\"progress\":50") && event.contains("\"downloadStatus\":2"));

        // A retry in the same app run reuses the module's timer task.
        module.downloading("https://backend.service.example/download/washcar.apk", "washcar.apk", "");
        assertEquals(2, downloads.getRequestCount());
        // awaitEvent returns the first log containing its text, so searching for 25 skips the
        // earlier events that reported 50.
        String again = awaitEvent("\"progress\":25");
        assertTrue(again, again.startsWith("EventReminderDownloadApk ") && again.contains("\"downloadStatus\":2"));

        // A failed download is reported once, not every second.
        module.downloading("https://backend.service.example/download/washcar.apk", "washcar.apk", "");
        awaitEvent("\"downloadStatus\":4");
        // Two seconds give a per-second report at least one more chance to repeat the failure
        // before the count is taken.
        Thread.sleep(2000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowLog.getLogsForTag(ReactContext.JS_LOG_TAG).stream()
                .filter(log -> log.msg.contains("\"downloadStatus\":4")).count());

        module.installApp();
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The APK is handed out through the FileProvider's downloads path, not as a file URI.
        assertEquals("content://com.valsatia.washcar.android.fileprovider/downloads/washcar.apk", installer.getDataString());
        // The read grant lets the installer open the content URI.
        assertTrue((installer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    private static String awaitEvent(String part) throws InterruptedException {
        // Up to 50 rounds of 100 ms, about 5 seconds; each round scans all logs, so events logged
        // earlier also match.
        for (int i = 0; i < 50; i++) {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(ReactContext.JS_LOG_TAG)) {
                if (item.msg.contains(part)) {
                    return item.msg;
                }
            }
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        throw new AssertionError("no JS event with " + part);
    }
}
