package com.amazon.avod.core.subtitle;

/**
 * Additional style properties for the value of annotationTextPosition. This defines the position of any text present in tts:annotation.
 */
public enum SubtitleAnnotationTextPosition {
    /**
     * Default.  Text should be drawn on top of a ruby base.
     */
    OVER,
    /**
     * Text should be drawn under a ruby base.
     */
    UNDER,
    /**
     * Text should be drawn to the left of a ruby base.
     */
    LEFT,
    /**
     * Text should be drawn to the right of a ruby base.
     */
    RIGHT,
}
