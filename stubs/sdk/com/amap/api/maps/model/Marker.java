// Stand-in for the AMap SDK's marker: its options, position and attached object, on the map until removed.
package com.amap.api.maps.model;

import java.util.List;

/**
 * remove drops it from the list shared with its map; setPosition edits the options it holds.
 */
public final class Marker {

    private final List<Marker> map;
    private MarkerOptions options;
    private Object object;

    public Marker(List<Marker> map, MarkerOptions options) {
        this.map = map;
        this.options = options;
    }

    public MarkerOptions getOptions() {
        return options;
    }

    public void setMarkerOptions(MarkerOptions options) {
        this.options = options;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public void setPosition(LatLng position) {
        options.position(position);
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public void remove() {
        map.remove(this);
    }
}
