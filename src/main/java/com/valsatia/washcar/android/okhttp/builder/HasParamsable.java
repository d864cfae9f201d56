/*
 * Contract for request builders that accept parameters, either as a whole map or one key-value
 * pair.
 */
package com.valsatia.washcar.android.okhttp.builder;

import java.util.Map;

public interface HasParamsable
{
    //post添加参数
    OkHttpRequestBuilder params(Map<String, String> params);
    OkHttpRequestBuilder addParams(String key, String val);
}
