/*
 * Names the two activities, Rotate or Hover, that a carousel mechanism reports.
 */
package com.amazon.pvtelemetryclientsdkjava.types.rover.uiaction;

public enum CarouselActivity {
    Rotate,
    Hover
}
