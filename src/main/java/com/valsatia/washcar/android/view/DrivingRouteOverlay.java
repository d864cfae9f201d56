/*
 * Draws a driving route on an AMap. The constructor flattens the route into pathPoints: the start,
 * then every point of every step's polyline in step order, then the end. addToMap draws those
 * points as one polyline with start and end markers and keeps the three objects so removeFromMap
 * can take them off again; zoomToSpan moves the camera to fit all the points. The colour flag must
 * be set before addToMap, which is the only place it is read.
 */
package com.valsatia.washcar.android.view;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveStep;
import com.valsatia.washcar.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A driving route on the map: the path as one line, with a start and an end marker.
 */
public class DrivingRouteOverlay {

    /**
     * Used when setIsColorfulline(false) was called.
     */
    private static final int LINE_COLOR = 0xFF1E88E5;
    private static final int LINE_COLOR_SMOOTH = 0xFF00C853;   //colourful line with no traffic data: smooth
    /**
     * Space left around the route's bounds when zoomToSpan fits the camera.
     */
    private static final int SPAN_PADDING = 100;

    private final AMap aMap;
    private final LatLng startPoint;
    private final LatLng endPoint;
    /**
     * Filled once in the constructor; e.g. two steps of 3 and 4 points give 9 entries once start
     * and end are added.
     */
    private final List<LatLng> pathPoints = new ArrayList<LatLng>();

    private boolean nodeIconVisible = true;
    private boolean isColorfulline = true;

    /**
     * Null until addToMap; the three are set together, so removeFromMap tests only the polyline.
     */
    private Polyline polyline;
    private Marker startMarker;
    private Marker endMarker;

    public DrivingRouteOverlay(Context context, AMap amap, DrivePath path, LatLonPoint start,
                               LatLonPoint end, List<LatLonPoint> throughPoints) {
        aMap = amap;
        startPoint = toLatLng(start);
        endPoint = toLatLng(end);
        // Start and end are added even when the first step already begins or the last step already
        // ends there, so neighbouring points may repeat.
        pathPoints.add(startPoint);
        for (DriveStep step : path.getSteps()) {
            for (LatLonPoint p : step.getPolyline()) {
                pathPoints.add(toLatLng(p));
            }
        }
        pathPoints.add(endPoint);
    }

    private static LatLng toLatLng(LatLonPoint p) {
        return new LatLng(p.getLatitude(), p.getLongitude());
    }

    public void setNodeIconVisibility(boolean visible) {
        nodeIconVisible = visible;
    }

    public void setIsColorfulline(boolean colorful) {
        isColorfulline = colorful;
    }

    public void addToMap() {
        polyline = aMap.addPolyline(new PolylineOptions().addAll(pathPoints)
                .color(isColorfulline ? LINE_COLOR_SMOOTH : LINE_COLOR));
        startMarker = aMap.addMarker(new MarkerOptions().position(startPoint)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.amap_start)));
        endMarker = aMap.addMarker(new MarkerOptions().position(endPoint)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.amap_end)));
    }

    /**
     * Does nothing if addToMap has not run yet.
     */
    public void removeFromMap() {
        if (polyline != null) {
            polyline.remove();
            startMarker.remove();
            endMarker.remove();
        }
    }

    /**
     * Uses pathPoints, not the drawn line, so it works whether or not the route is on the map.
     */
    public void zoomToSpan() {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng p : pathPoints) {
            builder.include(p);
        }
        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), SPAN_PADDING));
    }
}
