/*
 * A request sent with GET and no body; the URL, query and headers come from
 * OkHttpRequest.generateRequest, which calls buildRequest as its last step.
 */
package com.valsatia.washcar.android.okhttp.request;

import java.util.Map;

import okhttp3.Request;

public class GetRequest extends OkHttpRequest {

    public GetRequest(String url, Object tag, Map<String, String> params, Map<String, String> headers) {
        super(url, tag, params, headers);
    }

    @Override
    protected Request buildRequest(Request.Builder builder) {
        return builder.get().build();
    }
}
