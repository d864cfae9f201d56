// Stand-in for the AMap SDK's line on the map: its options, on the map until removed.
package com.amap.api.maps.model;

import java.util.List;

public final class Polyline {

    private final List<Polyline> map;
    private final PolylineOptions options;

    public Polyline(List<Polyline> map, PolylineOptions options) {
        this.map = map;
        this.options = options;
    }

    public void remove() {
        map.remove(this);
    }
}
