package com.amazon.pvtelemetryclientsdkjava.core;

/**
 * Enum representing the load state of an application component.
 */
public enum ApplicationLoadState {
    /**
     * ApplicationLoadStateEvent.toJSON writes these names verbatim as the state value.
     */
    Loading,
    Loaded,
    Unloading,
    Unloaded
}
