package com.valsatia.washcar.android.okhttp.builder;

import com.valsatia.washcar.android.okhttp.request.RequestCall;

import java.util.Map;

/**
 * Collects what a request needs; build() turns it into a RequestCall.
 */
public abstract class OkHttpRequestBuilder {
    protected String url;
    protected Object tag;
    protected Map<String, String> params;
    protected Map<String, String> headers;

    public OkHttpRequestBuilder url(String url) {
        this.url = url;
        return this;
    }

    public abstract RequestCall build();
}
