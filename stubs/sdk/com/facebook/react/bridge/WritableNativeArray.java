// Stand-in for React Native's WritableNativeArray: backed by a list.
package com.facebook.react.bridge;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps values in a list, nulls as JSONObject.NULL, nested values as their backing collections;
 * toString gives JSON.
 */
public class WritableNativeArray implements WritableArray {
    final List<Object> values = new ArrayList<>();

    @Override
    public void pushNull() {
        values.add(JSONObject.NULL);
    }

    @Override
    public void pushBoolean(boolean value) {
        values.add(value);
    }

    @Override
    public void pushDouble(double value) {
        values.add(value);
    }

    @Override
    public void pushInt(int value) {
        values.add(value);
    }

    @Override
    public void pushString(String value) {
        values.add(value == null ? JSONObject.NULL : value);
    }

    @Override
    public void pushMap(WritableMap value) {
        values.add(value == null ? JSONObject.NULL : ((WritableNativeMap) value).values);
    }

    @Override
    public void pushArray(WritableArray value) {
        values.add(value == null ? JSONObject.NULL : ((WritableNativeArray) value).values);
    }

    @Override
    public String toString() {
        return new JSONArray(values).toString();
    }
}
