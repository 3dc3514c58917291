package com.amazon.pvtelemetryclientsdkjava.core;

/**
 * Enum representing the visibility state of an application.
 */
public enum ApplicationVisibilityState {
    /**
     * ApplicationVisibilityStateEvent.toJSON writes these names verbatim as the state value.
     */
    Foreground,
    Background
}
