/*
 * Three carousel visual states; string form is the default enum name.
 */
package com.amazon.avod.qos.reporter;

public enum InPlaybackCarouselVisualStatus {
    Full,
    Peek,
    Expanded;
}
