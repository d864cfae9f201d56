/*
 * Reuses GetBuilder's url, tag, params and headers, but builds a HEAD request through OtherRequest
 * and returns its RequestCall.
 */
package com.valsatia.washcar.android.okhttp.builder;

import com.valsatia.washcar.android.okhttp.request.OtherRequest;
import com.valsatia.washcar.android.okhttp.request.RequestCall;

public class HeadBuilder extends GetBuilder
{
    @Override
    public RequestCall build() {
        return new OtherRequest(null, null, "HEAD", url, tag, params, headers).build();
    }
}
