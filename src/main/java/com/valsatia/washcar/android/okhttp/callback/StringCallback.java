package com.valsatia.washcar.android.okhttp.callback;

import okhttp3.Response;

/**
 * Hands over the reply body as text.
 */
public abstract class StringCallback extends Callback<String> {

    @Override
    public String parseNetworkResponse(Response response) throws Exception {
        return response.body().string();
    }
}
