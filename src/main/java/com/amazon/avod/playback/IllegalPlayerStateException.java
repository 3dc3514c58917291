/*
 * Checked exception that carries only a message, so callers must declare or catch it. It adds no
 * state beyond Exception's.
 */
package com.amazon.avod.playback;

/**
 * Thrown when the player is asked for something its current state can't provide, for example while the
 * content session is being (re)built or no playback engine is available.
 */
public class IllegalPlayerStateException extends Exception {

    public IllegalPlayerStateException(final String message) {
        super(message);
    }
}
