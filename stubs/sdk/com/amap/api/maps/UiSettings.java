// Stand-in for the AMap SDK's map UI settings: keeps them; there are no controls to show.
package com.amap.api.maps;

public class UiSettings {

    private boolean myLocationButtonEnabled, rotateGesturesEnabled, compassEnabled, zoomControlsEnabled;

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
