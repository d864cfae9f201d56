/*
 * Turns the stored url, params, tag and headers into an OkHttp Request: generateRequest builds the
 * URL and headers, then hands the builder to the subclass's buildRequest to set the method.
 * build() wraps this object in a RequestCall, which calls generateRequest only when it is
 * executed.
 */
package com.valsatia.washcar.android.okhttp.request;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * Base of the app's requests: the URL with params appended to its query string, the tag and the
 * headers. Subclasses set the method.
 */
public abstract class OkHttpRequest {
    protected final String url;
    protected final Object tag;
    protected final Map<String, String> params;
    protected final Map<String, String> headers;

    protected OkHttpRequest(String url, Object tag, Map<String, String> params, Map<String, String> headers) {
        this.url = url;
        this.tag = tag;
        this.params = params;
        this.headers = headers;
    }

    public RequestCall build() {
        return new RequestCall(this);
    }

    protected abstract Request buildRequest(Request.Builder builder);

    Request generateRequest() {
        // HttpUrl.get throws IllegalArgumentException for text that is not an http or https URL;
        // RequestCall.execute calls this before enqueueing, so that exception reaches execute's
        // caller, not the callback.
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                // Appended after any query the URL already has and encoded by OkHttp; e.g. a URL
                // ending in ?x=1 with params {b=2} ends in ?x=1&b=2.
                urlBuilder.addQueryParameter(e.getKey(), e.getValue());
            }
        }
        Request.Builder builder = new Request.Builder().url(urlBuilder.build()).tag(tag);
        if (headers != null) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                // header() replaces an earlier value for the same name rather than adding a second
                // one.
                builder.header(e.getKey(), e.getValue());
            }
        }
        return buildRequest(builder);
    }
}
