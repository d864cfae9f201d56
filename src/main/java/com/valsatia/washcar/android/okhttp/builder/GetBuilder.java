/*
 * Builder for GET requests: params set or added here end up as query parameters when build() makes
 * a GetRequest and wraps it in a RequestCall.
 */
package com.valsatia.washcar.android.okhttp.builder;

import com.valsatia.washcar.android.okhttp.request.GetRequest;
import com.valsatia.washcar.android.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A GET request; its params go into the query string.
 */
public class GetBuilder extends OkHttpRequestBuilder implements HasParamsable {

    @Override
    public RequestCall build() {
        return new GetRequest(url, tag, params, headers).build();
    }

    @Override
    public GetBuilder params(Map<String, String> params) {
        // The given map is held as it is, not copied, so a later addParams puts into that same
        // map.
        this.params = params;
        return this;
    }

    @Override
    public GetBuilder addParams(String key, String val) {
        // The map is made on first use and is a LinkedHashMap, so query parameters keep the order
        // they were added in; adding a key again replaces its value, e.g.
        // addParams("a","1").addParams("a","2") sends a=2.
        if (params == null) {
            params = new LinkedHashMap<>();
        }
        params.put(key, val);
        return this;
    }
}
