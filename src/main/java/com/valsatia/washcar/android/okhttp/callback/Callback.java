package com.valsatia.washcar.android.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Receives a request's outcome on the main thread. parseNetworkResponse runs first, off it.
 */
public abstract class Callback<T> {

    public abstract T parseNetworkResponse(Response response) throws Exception;

    public abstract void onError(Call call, Exception e);

    public abstract void onResponse(T response);
}
