package com.valsatia.washcar.android.okhttp.request;

import java.util.Map;

import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * A request with a named method (HEAD, for HeadBuilder) and requestBody as its body (null for
 * HEAD).
 */
public class OtherRequest extends OkHttpRequest {
    private final RequestBody requestBody;
    private final String method;

    public OtherRequest(RequestBody requestBody, String content, String method, String url, Object tag,
                        Map<String, String> params, Map<String, String> headers) {
        super(url, tag, params, headers);
        this.requestBody = requestBody;
        this.method = method;
    }

    @Override
    protected Request buildRequest(Request.Builder builder) {
        return builder.method(method, requestBody).build();
    }
}
