package com.amazon.pvtelemetryclientsdkjava.core;

/**
 * Enum representing the load state of a page.
 */
public enum PageLoadState {
    /**
     * PageLoadStateEvent writes these names verbatim as the state value.
     */
    Loading,
    Loaded
}
