package com.valsatia.washcar.android.okhttp;

import com.valsatia.washcar.android.okhttp.builder.GetBuilder;

import okhttp3.OkHttpClient;

/**
 * Entry point of the app's HTTP helper: one shared OkHttpClient for every request.
 */
public class OkHttpUtils {

    private static final OkHttpClient client = new OkHttpClient();

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static OkHttpClient getOkHttpClient() {
        return client;
    }
}
