// Stand-in for the AMap SDK's location client: hands on to Android's LocationManager (GPS, then network).
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
    /** This stand-in's error code when the device has no location to give. */
    private static final int ERROR_NO_LOCATION = 1;

    private final LocationManager manager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private final LocationListener updates = location -> report(new AMapLocation(location));

    public AMapLocationClient(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        Location last = null;
        for (int i = 0; i < PROVIDERS.length && last == null; i++) {
            last = manager.getLastKnownLocation(PROVIDERS[i]);
        }
        AMapLocation first = last != null ? new AMapLocation(last)
                : new AMapLocation("lbs", ERROR_NO_LOCATION, "no location from GPS or network yet");
        handler.post(() -> report(first));
        for (String provider : PROVIDERS) {
            manager.requestLocationUpdates(provider, option.getInterval(), 0, updates, Looper.getMainLooper());
        }
    }

    private void report(AMapLocation location) {
        if (listener != null) {
            listener.onLocationChanged(location);
        }
    }

    public void stopLocation() {
        manager.removeUpdates(updates);
    }

    /**
     * Only drops the listener here, so updates registered with the LocationManager go on until
     * stopLocation is called; in the AMap SDK, onDestroy also stops locating and releases the
     * client.
     */
    public void onDestroy() {
        listener = null;
    }
}
