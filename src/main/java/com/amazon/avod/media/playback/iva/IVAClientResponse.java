package com.amazon.avod.media.playback.iva;

/**
 * A base for the two possible responses from the native side to the JS side for any
 * JavascriptChannel calls.
 */
public abstract class IVAClientResponse {
    /** Returns a JSON string. */
    public abstract String toJsonString();
}
