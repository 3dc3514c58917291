/*
 * Names the two surface kinds, Full or Card, that an autoplay mechanism reports.
 */
package com.amazon.pvtelemetryclientsdkjava.types.rover.uiaction;

public enum AutoplaySurfaceType {
    Full,
    Card
}
