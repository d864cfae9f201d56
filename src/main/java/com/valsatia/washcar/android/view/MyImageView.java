/*
 * Shows a picture fetched over HTTP. setImageURL records the address and starts a new thread that
 * downloads and decodes it, then posts the bitmap back to the main thread, where it is shown only
 * if that address is still the latest one asked for. Each call starts its own thread and earlier
 * ones are not stopped; their results are dropped.
 */
package com.valsatia.washcar.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * An ImageView that shows a picture from the network.
 */
public class MyImageView extends ImageView {

    private static final String TAG = "MyImageView";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    // The latest address asked for; a picture that arrives for an older one is not shown.
    private String url = "";

    public MyImageView(Context context) {
        this(context, null);
    }

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Loads the picture off the main thread and shows it on the main thread; "" shows none.
     */
    public void setImageURL(final String url) {
        this.url = url;
        // Storing "" first also makes any load still running drop its picture, since its address
        // no longer matches.
        if ("".equals(url)) {
            setImageDrawable(null);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(url);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A failed load gives null and leaves the current picture as it is.
                        if (bitmap != null && url.equals(MyImageView.this.url)) {
                            setImageBitmap(bitmap);
                        }
                    }
                });
            }
        }).start();
    }

    private static Bitmap load(String url) {
        HttpURLConnection connection = null;
        try {
            // A malformed address throws MalformedURLException, an IOException, and ends in the
            // catch below.
            connection = (HttpURLConnection) new URL(url).openConnection();
            // getInputStream throws for an HTTP error status, and decodeStream returns null for
            // data that is not a picture; either way no picture is shown.
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (IOException e) {
            Log.e(TAG, "picture not loaded: " + url, e);
            return null;
        } finally {
            // Runs after the stream is closed, on success and failure alike.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
