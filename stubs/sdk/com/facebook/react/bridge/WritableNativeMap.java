// Stand-in for React Native's WritableNativeMap: backed by a map; toString gives its JSON text.
package com.facebook.react.bridge;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps insertion order; stores null as JSONObject.NULL and nested maps or arrays as their own
 * live collections.
 */
public class WritableNativeMap implements WritableMap {
    final Map<String, Object> values = new LinkedHashMap<>();

    @Override
    public void putNull(String key) {
        values.put(key, JSONObject.NULL);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    @Override
    public void putDouble(String key, double value) {
        values.put(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        values.put(key, value);
    }

    @Override
    public void putString(String key, String value) {
        values.put(key, value == null ? JSONObject.NULL : value);
    }

    @Override
    public void putMap(String key, WritableMap value) {
        values.put(key, value == null ? JSONObject.NULL : ((WritableNativeMap) value).values);
    }

    @Override
    public void putArray(String key, WritableArray value) {
        values.put(key, value == null ? JSONObject.NULL : ((WritableNativeArray) value).values);
    }

    @Override
    public String toString() {
        return new JSONObject(values).toString();
    }
}
