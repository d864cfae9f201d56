/*
 * Sends an OkHttpRequest through the shared client from OkHttpUtils and routes the outcome to a
 * Callback: a network failure, a non-2xx status or an exception from parsing each end in onError,
 * and a parsed result ends in onResponse, all posted to the main looper.
 */
package com.valsatia.washcar.android.okhttp.request;

import android.os.Handler;
import android.os.Looper;

import com.valsatia.washcar.android.okhttp.OkHttpUtils;
import com.valsatia.washcar.android.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Runs a request on OkHttp's own threads and hands the outcome to the callback on the main
 * thread. A reply outside 2xx counts as an error.
 */
public class RequestCall {
    private final OkHttpRequest request;

    /**
     * Package-private: instances come from OkHttpRequest.build().
     */
    RequestCall(OkHttpRequest request) {
        this.request = request;
    }

    /**
     * Returns at once; each call builds and enqueues a new Call, so executing twice sends the
     * request twice.
     */
    public <T> void execute(final Callback<T> callback) {
        // Bound to the main looper, so the callback runs on the main thread whichever thread calls
        // execute.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        OkHttpUtils.getOkHttpClient().newCall(request.generateRequest()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(call, e);
                    }
                });
            }

            @Override
            public void onResponse(final Call call, Response response) {
                // try-with-resources closes the response once parsing is done, so
                // parseNetworkResponse must read everything it needs before it returns.
                try (Response r = response) {
                    if (!r.isSuccessful()) {
                        // E.g. a 404 becomes onError with an IOException whose message is "HTTP
                        // 404", and the body is never parsed.
                        throw new IOException("HTTP " + r.code());
                    }
                    final T result = callback.parseNetworkResponse(r);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(result);
                        }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(call, e);
                        }
                    });
                }
            }
        });
    }
}
