package com.valsatia.washcar.android.view.player;

/**
 * The player could not take a source or start.
 */
public class MPlayerException extends Exception {

    public MPlayerException(String message, Throwable cause) {
        super(message, cause);
    }
}
