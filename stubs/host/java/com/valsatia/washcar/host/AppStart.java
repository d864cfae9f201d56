// The start command's host: Robolectric stands in for the device. It puts the device at a place,
// starts the backend stand-in, opens the app from its launcher and prints what the map screen
// shows: the stations with their state icons, the station offered as "other factory", and the card
// of the nearest station, tapped. Run it with the README's start command.
package com.valsatia.washcar.host;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.valsatia.washcar.android.MapNavActivity;
import com.valsatia.washcar.android.R;
import com.valsatia.washcar.android.okhttp.OkHttpUtils;
import com.valsatia.washcar.backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws InterruptedException {
        BackendServer.start();
        Application app = RuntimeEnvironment.getApplication();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(Double.parseDouble(System.getProperty("lat", "30.2")));
        here.setLongitude(Double.parseDouble(System.getProperty("lng", "120.2")));
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MapNavActivity activity = Robolectric.buildActivity(MapNavActivity.class, launcher).setup().get();
        settle();
        System.out.println("\n== " + launcher.getComponent().getShortClassName() + " at " + here.getLatitude() + ", " + here.getLongitude());

        List<Marker> markers = ((MapView) activity.findViewById(R.id.map)).getMap().getMapScreenMarkers();
        Marker nearest = null;
        for (Marker marker : markers) {
            Map<?, ?> station = (Map<?, ?>) marker.getObject();
            String icon = app.getResources().getResourceEntryName(marker.getOptions().getIcon().getResId());
            System.out.println("marker " + icon + "\t" + (station == null ? "(you are here)" : station.get("f_name")
                    + "  status " + station.get("f_status") + "/" + station.get("f_work_status")));
            if (station != null && nearest == null) {
                nearest = marker;
            }
        }
        System.out.println("other factory offered: " + text(activity, R.id.tv_other_factory));

        activity.onMarkerClick(nearest);
        settle();
        System.out.println("tapped station card:");
        int[] card = {R.id.tv_name, R.id.tv_distance, R.id.tv_subtile, R.id.tv_tip1, R.id.tv_tip2, R.id.tv_remind, R.id.tv_video_title};
        for (int id : card) {
            if (activity.findViewById(id).isShown()) {
                System.out.println("  " + app.getResources().getResourceEntryName(id) + ": " + text(activity, id));
            }
        }
        System.out.println("  video entry " + (activity.findViewById(R.id.ll_video).isEnabled() ? "enabled" : "greyed out")
                + "; markers on the map with the route: " + markers.size() + " -> "
                + ((MapView) activity.findViewById(R.id.map)).getMap().getMapScreenMarkers().size() + "\n");
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Runs the main looper until the backend's answers have all arrived and been shown. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(getMainLooper()).idle();
            if (OkHttpUtils.getOkHttpClient().dispatcher().runningCallsCount() == 0 && shadowOf(getMainLooper()).isIdle()) {
                return;
            }
            Thread.sleep(20);
        }
    }
}
