package com.valsatia.washcar.android.okhttp.request;

import java.util.Map;

import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * A request with a named method (HEAD, for HeadBuilder). The body is requestBody, or content as
 * text when no requestBody is given; both are null for HEAD.
 */
public class OtherRequest extends OkHttpRequest {
    private final RequestBody requestBody;
    private final String content;
    private final String method;

    public OtherRequest(RequestBody requestBody, String content, String method, String url, Object tag,
                        Map<String, String> params, Map<String, String> headers) {
        super(url, tag, params, headers);
        this.requestBody = requestBody;
        this.content = content;
        this.method = method;
    }

    @Override
    protected Request buildRequest(Request.Builder builder) {
        RequestBody body = requestBody == null && content != null ? RequestBody.create(null, content) : requestBody;
        return builder.method(method, body).build();
    }
}
