package com.amazon.pvtelemetryclientsdkjava.types.rover;

/**
 * Type of highlight that is being shown.
 */
public enum HighlightType {
    /**
     * A static card is shown.
     */
    StaticCard,

    /**
     * Video autoplay highlight.
     */
    Autoplay
}
