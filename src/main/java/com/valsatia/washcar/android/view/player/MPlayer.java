/*
 * Wraps one android MediaPlayer. setSource creates it lazily, resets it for each later source and
 * attaches the display, and onDestroy releases it. Callers set the display and listener first,
 * then call setSource and then play. play only starts asynchronous preparation; onPrepared starts
 * playback and notifies the listener. pause, onPause and onResume share the pausedByActivity flag,
 * so onResume restarts only playback that onPause stopped.
 */
package com.valsatia.washcar.android.view.player;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Plays a stream on a MinimalDisplay with android.media.MediaPlayer. onDestroy releases the
 * media player; the next setSource makes a new one.
 */
public class MPlayer implements MediaPlayer.OnPreparedListener {

    /**
     * Its one method is called from onPrepared right after start, once for each successful
     * preparation.
     */
    public interface CompleteCallBackListener {
        /**
         * The video has started playing.
         */
        void onVideoComplete();
    }

    /**
     * Null until the first setSource and again after onDestroy, so play and the pause methods
     * check it first.
     */
    private MediaPlayer mediaPlayer;
    private MinimalDisplay display;
    private CompleteCallBackListener callBackListener;
    // Playing when the activity paused, so onResume goes on.
    private boolean pausedByActivity;

    /**
     * The context is not kept; the media player is built in setSource.
     */
    public MPlayer(Context context) {
    }

    /**
     * Takes effect only if set before setSource, because that is the only place the holder is
     * attached.
     */
    public void setDisplay(MinimalDisplay display) {
        this.display = display;
    }

    public void setCallBackListener(CompleteCallBackListener callBackListener) {
        this.callBackListener = callBackListener;
    }

    public void setSource(String url) throws MPlayerException {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(this);
        } else {
            // A reused player must be reset, because setDataSource is only legal in the idle
            // state.
            mediaPlayer.reset();
        }
        // A new source drops any pending resume, so onResume will not restart it.
        pausedByActivity = false;
        try {
            mediaPlayer.setDataSource(url);
            if (display != null) {
                mediaPlayer.setDisplay(display.getHolder());
            }
        } catch (IOException | IllegalArgumentException | IllegalStateException | SecurityException e) {
            throw new MPlayerException("cannot play " + url, e);
        }
    }

    /**
     * Prepares the source without blocking; playback starts once it is prepared.
     */
    public void play() throws MPlayerException {
        if (mediaPlayer == null) {
            throw new MPlayerException("no source set", null);
        }
        try {
            // Calling play again without a new setSource finds the player already preparing or
            // prepared, and the IllegalStateException is wrapped below.
            mediaPlayer.prepareAsync();
        } catch (IllegalStateException e) {
            throw new MPlayerException("cannot prepare", e);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        if (callBackListener != null) {
            callBackListener.onVideoComplete();
        }
    }

    public void pause() {
        // Unlike onPause, this leaves pausedByActivity false, so a user's pause survives onResume.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void onPause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            pausedByActivity = true;
        }
    }

    public void onResume() {
        if (mediaPlayer != null && pausedByActivity) {
            pausedByActivity = false;
            mediaPlayer.start();
        }
    }

    public void onDestroy() {
        if (mediaPlayer != null) {
            // Nulling after release makes the next setSource build a fresh player and register
            // this listener again.
            mediaPlayer.release();
            mediaPlayer = null;
        }
        pausedByActivity = false;
    }
}
