package com.valsatia.washcar.android.view.player;

import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * The surface an MPlayer shows its video on.
 */
public class MinimalDisplay {

    private final SurfaceView surfaceView;

    public MinimalDisplay(SurfaceView surfaceView) {
        this.surfaceView = surfaceView;
    }

    public SurfaceHolder getHolder() {
        return surfaceView.getHolder();
    }
}
