// Stand-in for the AMap SDK's route search (a route server): a driving route is the straight line from start to end.
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RouteSearch {

    public static final int DrivingDefault = 0;
    /** The search's code for success. */
    private static final int SUCCESS = 1000;

    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult result, int errorCode);

        void onDriveRouteSearched(DriveRouteResult result, int errorCode);

        void onWalkRouteSearched(WalkRouteResult result, int errorCode);

        void onRideRouteSearched(RideRouteResult result, int errorCode);
    }

    public static class FromAndTo {

        private final LatLonPoint from;
        private final LatLonPoint to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }
    }

    public static class DriveRouteQuery {

        private final FromAndTo fromAndTo;

        /**
         * This stub keeps only the start and end and ignores the mode, the passed-by points, the
         * avoid polygons and the avoided road, all of which the AMap SDK's route search uses to
         * shape the route.
         */
        public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedByPoints,
                               List<List<LatLonPoint>> avoidPolygons, String avoidRoad) {
            this.fromAndTo = fromAndTo;
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnRouteSearchListener listener;

    public RouteSearch(Context context) {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        this.listener = listener;
    }

    public void calculateDriveRouteAsyn(DriveRouteQuery query) {
        LatLonPoint from = query.fromAndTo.from, to = query.fromAndTo.to;
        DriveStep step = new DriveStep(Arrays.asList(from, to));
        DriveRouteResult result = new DriveRouteResult(from, to,
                Collections.singletonList(new DrivePath(Collections.singletonList(step))));
        handler.post(() -> listener.onDriveRouteSearched(result, SUCCESS));
    }
}
