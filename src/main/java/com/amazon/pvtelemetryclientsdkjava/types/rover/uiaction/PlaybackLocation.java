/*
 * Names where playback can take place, from a title card to fullscreen.
 */
package com.amazon.pvtelemetryclientsdkjava.types.rover.uiaction;

public enum PlaybackLocation {
    TitleCard,
    Banner,
    Hero,
    Fullscreen
}
