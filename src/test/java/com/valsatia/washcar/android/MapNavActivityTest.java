/*
 * Robolectric tests that drive MapNavActivity end to end against the in-process BackendServer,
 * with the user placed at a fixed GPS location before every test. Each test calls launch with a
 * device id, which decides what the backend knows about the user, and then pumps the main looper
 * through settle or waitFor until the OkHttp dispatcher has no running call. Helpers read the
 * map's markers, tap stations, click views and read their text. startedPage reads the page type
 * and data that MapDataSingle holds for the MainActivity a button started. Several tests edit
 * BackendServer.data() directly and then launch or resume again.
 */
package com.valsatia.washcar.android;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.thomas.scan.ZbarCaptureActivity;
import com.valsatia.washcar.android.model.MapDataSingle;
import com.valsatia.washcar.android.okhttp.OkHttpUtils;
import com.valsatia.washcar.backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MapNavActivityTest {

    /**
     * Given to the location manager as the last known GPS fix; the camera and distance assertions
     * compare against it.
     */
    private static final LatLng USER = new LatLng(30.2, 120.2);

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MapNavActivity> controller;
    private MapNavActivity activity;
    private AMap map;

    @Before
    public void setUp() {
        // Reset after start so each test begins from the backend's reset data, since tests change
        // BackendServer.data() in place.
        BackendServer.start();
        BackendServer.reset();
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(USER.latitude);
        location.setLongitude(USER.longitude);
        // Set before any launch, so the activity already has a location when it is created.
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** FileProvider keeps its roots in a static cache, which outlives a test's temporary folders. */
    @Before
    public void forgetFileProviderRoots() throws ReflectiveOperationException {
        // Reflection reaches the private static field; clearing it makes FileProvider build its
        // roots again for this test's folders.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Starts the app from its launcher on a device whose id the backend may know. */
    private void launch(String deviceId) {
        // Set before the activity is built, because the backend sees this id: the login links
        // asserted below end with openid equal to it.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup runs create, start, post-create, resume and visible, so views and markers exist
        // before they are read.
        controller = Robolectric.buildActivity(MapNavActivity.class, launcher).setup();
        activity = controller.get();
        map = ((MapView) activity.findViewById(R.id.map)).getMap();
        // Waits for the requests made at start, so markers and dialogs are in place when the test
        // reads them.
        settle();
    }

    /** Runs the main looper until no request to the backend is left and nothing is pending. */
    private static void settle() {
        // Both conditions are needed: a finished call posts its callback to the main looper, and
        // handling it may start another request, so the loop ends only when neither is pending.
        waitFor(() -> OkHttpUtils.getOkHttpClient().dispatcher().runningCallsCount() == 0 && shadowOf(getMainLooper()).isIdle());
    }

    private static void waitFor(BooleanSupplier condition) {
        // Idles before each check so posted work runs; 500 rounds with a 20 ms sleep allow about
        // 10 seconds before failing.
        for (int i = 0; i < 500; i++) {
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // The sleep gives OkHttp's threads wall time to finish their calls.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    private Map<String, Integer> iconsByStation() {
        Map<String, Integer> icons = new HashMap<>();
        // Keyed by the station's f_name, so a later marker with the same key replaces an earlier
        // one and size() counts distinct keys rather than markers.
        for (Marker marker : map.getMapScreenMarkers()) {
            Object station = marker.getObject();
            // The marker with no object goes under the empty string, which the tests expect to be
            // the user's gps_point marker.
            String name = station == null ? "" : String.valueOf(((Map<?, ?>) station).get("f_name"));
            icons.put(name, marker.getOptions().getIcon().getResId());
        }
        return icons;
    }

    private Marker marker(String name) {
        for (Marker marker : map.getMapScreenMarkers()) {
            // Only markers that carry a station map can match; markers without an object are
            // skipped.
            if (marker.getObject() != null && name.equals(((Map<?, ?>) marker.getObject()).get("f_name"))) {
                return marker;
            }
        }
        throw new AssertionError("no marker " + name);
    }

    private void tapStation(String name) {
        // Calls the activity's marker listener directly instead of touching the map view.
        activity.onMarkerClick(marker(name));
        settle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return activity.findViewById(id).isShown();
    }

    /** The page MainActivity was started for: "type data". */
    private String startedPage() {
        // getNextStartedActivity consumes the intent, so each call sees the next page started
        // since the last call, and a null fails with "no page started".
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull("no page started", started);
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        MapDataSingle single = MapDataSingle.getInstance();
        // Type and data are joined by one space, so empty data leaves a trailing space, as in
        // "mapAccount ".
        return single.getPageType() + " " + single.getPageData();
    }

    @Test
    public void appStartsOnTheMapAndAsksForPermissions() {
        launch("unknown-device");
        assertTrue(shown(R.id.map));
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.CAMERA, asked[0]);
        // CAMERA is asked first, with three permissions in all.
        assertEquals(3, asked.length);
        CameraPosition camera = map.getCameraPosition();
        assertEquals(USER, camera.target);
        // The zoom is compared with a delta of 0, so it must be exactly 14.
        assertEquals(14, camera.zoom, 0);
    }

    @Test
    public void stationsShowAsMarkersWhoseIconTellsTheirStateAndTheNearestOpenOneIsOffered() {
        launch("unknown-device");
        Map<String, Integer> icons = iconsByStation();
        // The user's marker has no station object, so it sits under the empty key.
        assertEquals(R.drawable.gps_point, (int) icons.get(""));
        assertEquals(R.drawable.m1_1, (int) icons.get("西湖文化广场站"));
        assertEquals(R.drawable.m5, (int) icons.get("钱江新城站"));
        assertEquals(R.drawable.m1, (int) icons.get("城北站"));
        assertEquals(R.drawable.m5, (int) icons.get("滨江站"));
        assertEquals(R.drawable.m2, (int) icons.get("萧山站"));
        assertEquals(6, icons.size());
        // The offer names the nearest open station and its distance from USER, compared as the
        // exact text the activity builds.
        assertEquals("西湖文化广场站（3.47km)", text(R.id.tv_other_factory));

        // Back on the map, every station's marker takes its new data, those past the nearest open one too.
        BackendServer.data().getJSONArray("stations").getJSONObject(2).put("f_work_status", 1);
        // Running pause, stop, restart and resume makes the activity fetch stations again, and
        // settle waits for that before the marker's object is checked.
        controller.pause().stop().restart().resume();
        settle();
        assertEquals(1, ((Map<?, ?>) marker("城北站").getObject()).get("f_work_status"));
    }

    @Test
    public void tappedStationShowsItsCardAndRouteAndOtherFactoryJumps() {
        launch("unknown-device");
        tapStation("滨江站");
        assertTrue(shown(R.id.factory_view));
        assertEquals("滨江站", text(R.id.tv_name));
        assertEquals("1.47km", text(R.id.tv_distance));
        assertEquals("设备升级，暂停营业", text(R.id.tv_subtile));
        assertEquals("2小时免费停车", text(R.id.tv_tip1));
        assertEquals("进出便捷", text(R.id.tv_tip2));
        // The camera button is disabled for this station and enabled for the one the jump selects.
        assertFalse(activity.findViewById(R.id.ll_video).isEnabled());
        assertTrue(shown(R.id.ll_other_factory));
        assertEquals(R.drawable.m5_1, (int) iconsByStation().get("滨江站"));
        assertEquals(R.drawable.m1, (int) iconsByStation().get("西湖文化广场站"));
        assertEquals(8, map.getMapScreenMarkers().size()); // the route's start and end added

        click(R.id.tv_other_factory);
        assertEquals("西湖文化广场站", text(R.id.tv_name));
        assertEquals("1小时免费停车", text(R.id.tv_tip1));
        assertEquals("24小时营业", text(R.id.tv_tip2));
        assertTrue(shown(R.id.tv_tip1));
        assertTrue(activity.findViewById(R.id.ll_video).isEnabled());
        assertEquals(8, map.getMapScreenMarkers().size());
        LatLng middle = map.getCameraPosition().target;
        // The camera centers on the midpoint of USER and the station at 30.23, 120.19: latitude
        // (30.2 + 30.23) / 2 = 30.215 and longitude (120.2 + 120.19) / 2 = 120.195, each within
        // 1e-4.
        assertEquals((USER.latitude + 30.23) / 2, middle.latitude, 1e-4);
        assertEquals((USER.longitude + 120.19) / 2, middle.longitude, 1e-4);
    }

    @Test
    public void openingReminderAsksForLoginThenAddsAndCancels() {
        launch("unknown-device");
        tapStation("萧山站");
        assertEquals("即将开业，敬请期待！", text(R.id.tv_subtile));
        click(R.id.ll_open_remind);
        // An unknown device is sent to the login page with its id as openid.
        assertEquals("mapScan ./login/login.html?openid=unknown-device", startedPage());

        // A second launch builds a new activity under another ANDROID_ID; the earlier activity is
        // left as it was.
        launch("device-no-order");
        tapStation("萧山站");
        assertEquals("开业提醒", text(R.id.tv_remind));
        click(R.id.ll_open_remind);
        assertEquals("取消提醒", text(R.id.tv_remind));
        // The backend stores the reminder as its first entry, holding this station's factory id 5,
        // and the next click removes it again.
        assertEquals(5, BackendServer.data().getJSONArray("reminds").getJSONObject(0).getIntValue("f_factory_id"));
        click(R.id.ll_open_remind);
        assertEquals("开业提醒", text(R.id.tv_remind));
        assertTrue(BackendServer.data().getJSONArray("reminds").isEmpty());
    }

    @Test
    public void cameraViewShowsSnapshotRefreshesPlaysAndCloses() {
        launch("unknown-device");
        tapStation("西湖文化广场站");
        click(R.id.ll_video);
        assertTrue(shown(R.id.factory_video_view));
        assertFalse(shown(R.id.factory_view));
        assertEquals("西湖文化广场站", text(R.id.tv_video_name));
        assertEquals("1小时免费停车", text(R.id.tv_video_tip1));
        ImageView snapshot = activity.findViewById(R.id.iv_video_image);
        // The snapshot arrives asynchronously, so the test polls until the image has a drawable.
        waitFor(() -> snapshot.getDrawable() != null);

        // Robolectric's frames advance the clock while the button spins; the spin ends no sooner
        // than a second after the tap, though the snapshot's answer comes at once.
        long tapped = SystemClock.uptimeMillis();
        click(R.id.rl_reload_btn);
        // A finished spin clears the button's animation.
        assertNull(activity.findViewById(R.id.rl_reload_btn).getAnimation());
        assertTrue(SystemClock.uptimeMillis() - tapped >= 1000);

        // Registers the stream with ShadowMediaPlayer so preparing that source succeeds, with a
        // 60000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("rtsp://backend.service.example/live/1"),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        click(R.id.ll_video_button);
        assertFalse(shown(R.id.ll_video_button));
        // Playing hides the play button and shows the player view.
        assertTrue(shown(R.id.mPlayerView));

        click(R.id.ll_video_cancel);
        assertFalse(shown(R.id.factory_video_view));
        assertTrue(shown(R.id.factory_view));

        // A camera without a link asks for no snapshot: the spin still ends, and a refresh spins again.
        BackendServer.data().getJSONArray("cameras").getJSONObject(0).put("f_camera1_url", "");
        tapStation("西湖文化广场站");
        assertNull(activity.findViewById(R.id.rl_reload_btn).getAnimation());
        tapped = SystemClock.uptimeMillis();
        click(R.id.rl_reload_btn);
        assertTrue(SystemClock.uptimeMillis() - tapped >= 1000);
    }

    @Test
    public void pageButtonsSetThePageAndOpenMainActivity() {
        launch("unknown-device");
        click(R.id.ll_myaccount);
        // Without a login, both the account and the question buttons lead to the login page.
        assertEquals("mapScan ./login/login.html?openid=unknown-device", startedPage());
        click(R.id.ll_question);
        assertEquals("mapScan ./login/login.html?openid=unknown-device", startedPage());
        // The year card panel is showing at this point, and its cancel button hides it.
        assertTrue(shown(R.id.rl_yearcard_page));
        click(R.id.ll_yearcard_cancel_btn);
        assertFalse(shown(R.id.rl_yearcard_page));

        launch("device-no-order");
        click(R.id.ll_myaccount);
        // A known device gets the page type directly, with empty data.
        assertEquals("mapAccount ", startedPage());
        click(R.id.ll_question);
        assertEquals("mapQuestion ", startedPage());
        click(R.id.ll_mycenter);
        assertEquals("mapMyCenter ", startedPage());
        click(R.id.ll_instroduce);
        assertEquals("mapScan ./introduce/autowashIntroduce.html", startedPage());
        click(R.id.ll_netcar);
        assertEquals("mapScan ./active/act-netcar.html?source=app", startedPage());
        tapStation("西湖文化广场站");
        click(R.id.ll_nav);
        assertEquals("mapScan ./introduce/factory-navigation.html?factoryId=1", startedPage());
        // After navigation the year card panel shows again, and tapping it opens the buy page for
        // card 71.
        assertTrue(shown(R.id.rl_yearcard_page));
        click(R.id.rl_yearcard_page);
        assertEquals("mapScan ./mycenter/yearCard/buy-year-card.html?id=71", startedPage());
    }

    private void scanned(String result) {
        // Takes the scanner launch from the activity's started-for-result queue and answers it
        // with a result extra.
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ZbarCaptureActivity.class.getName(), scan.getComponent().getClassName());
        // Clears the application's queue of started activities, so startedPage reads only the page
        // that the scan result opens.
        shadowOf(app).clearNextStartedActivities();
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", result));
    }

    @Test
    public void scanAsksForTheCameraAndTurnsAKnownCodeIntoAPage() {
        launch("unknown-device");
        // Drains earlier for-result launches, so later checks see only what the scan button
        // starts.
        while (shadowOf(activity).getNextStartedActivityForResult() != null) {
            // the permissions asked at start
        }
        click(R.id.ll_scan);
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);
        // Consumes the permission request from this click; the null after it shows that no scanner
        // was started.
        shadowOf(activity).getNextStartedActivityForResult();
        assertNull("no scanner without the camera", shadowOf(activity).getNextStartedActivityForResult());

        // With the camera granted, each scan click starts the scanner, which scanned answers.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        click(R.id.ll_scan);
        scanned("https://portal.service.example/wash/actAutowash.html?code=AB12");
        assertEquals("mapScan ./autowash/actAutowash.html?code=AB12", startedPage());
        click(R.id.ll_scan);
        scanned("https://portal.service.example/wash/station.html?factoryId=3");
        assertEquals("mapScan ./autowash/autowash.html?factoryId=3", startedPage());
        click(R.id.ll_scan);
        scanned("https://other.example/pay.html?factoryId=3");
        // A link from another host opens no page.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void locateMeMovesTheMapBackToTheUser() {
        launch("unknown-device");
        // Moves the camera away first, so the check proves that the button moved it back.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(31.0, 121.0), 10));
        click(R.id.ll_location);
        assertEquals(USER, map.getCameraPosition().target);
        assertEquals(14, map.getCameraPosition().zoom, 0);
    }

    /** The backend's status of the device's running order, which each poll moves on. */
    private static int orderStatus() {
        return BackendServer.data().getJSONArray("orders").getJSONObject(1).getIntValue("f_status");
    }

    private int circle(String field) {
        try {
            // Reads a private int field of the order circle view by reflection, so the name must
            // match the view's field.
            Field f = activity.findViewById(R.id.order_circle_view).getClass().getDeclaredField(field);
            f.setAccessible(true);
            return f.getInt(activity.findViewById(R.id.order_circle_view));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void orderInProgressShowsItsProgressIsPolledUntilDoneAndOpens() throws InterruptedException {
        // Closing the map stops the polling.
        launch("device-with-order");
        int polled = orderStatus();
        // After destroy, 2.5 s of wall time passes and the status must not have moved.
        controller.pause().stop().destroy();
        Thread.sleep(2500);
        assertEquals(polled, orderStatus());

        // Restores the order's status, which polls during the first launch may have moved.
        BackendServer.reset();
        launch("device-with-order");
        assertTrue(shown(R.id.order_view));
        int progress = circle("currentCount");
        // The first reading after launch lies between 25 and 40, and polling then drives it to
        // 100, by which point the backend's status is 42.
        assertTrue("progress " + progress, progress >= 25 && progress <= 40);
        waitFor(() -> circle("currentCount") == 100);
        assertEquals(42, orderStatus());
        click(R.id.order_view);
        assertEquals("mapScan ./autowash/autowashSuccess.html?orderId=202406010002", startedPage());
    }

    @Test
    public void newVersionOffersAnUpdateThatDownloadsAndInstalls() {
        launch("unknown-device");
        // The update dialog is the latest dialog shown during launch.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("修复已知问题\n优化地图显示", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        assertTrue(dialog.findViewById(R.id.esc_btn).isShown());
        dialog.findViewById(R.id.tv_update_btn).performClick();
        assertFalse(dialog.isShowing());

        DownloadManager downloads = app.getSystemService(DownloadManager.class);
        // A query with no filter returns every enqueued download; the first is the APK request the
        // update button made.
        Cursor cursor = downloads.query(new DownloadManager.Query());
        assertTrue(cursor.moveToFirst());
        assertEquals("https://backend.service.example/download/washcar-1.0.1.apk",
                cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI)));
        long id = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
        // Sends the completion broadcast with the enqueued id; the activity answers by starting
        // the installer read below.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        settle();
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The installer gets a FileProvider content URI for the downloaded file rather than a file
        // path.
        assertEquals("content://com.valsatia.washcar.android.fileprovider/downloads/washcar-1.0.1.apk", installer.getDataString());

        // A forced update status makes the next launch show a dialog without a cancel button.
        BackendServer.data().getJSONObject("appVersion").put("f_update_status", 1);
        launch("unknown-device");
        Dialog forced = ShadowDialog.getLatestDialog();
        assertFalse("a forced update can't be cancelled", forced.findViewById(R.id.esc_btn).isShown());

        // Versions compare part by part: 1.1 is newer than the installed 1.0.0.
        BackendServer.data().getJSONObject("appVersion").put("f_app_version", "1.1");
        launch("unknown-device");
        // A different dialog instance shows that this launch offered an update again.
        assertNotSame(forced, ShadowDialog.getLatestDialog());
    }
}
