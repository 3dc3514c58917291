package com.amazon.pvtelemetryclientsdkjava.core;

/**
 * Enum representing the action performed on a watchlist/favorites list.
 */
public enum ListAction {
    /**
     * ListEditActionEvent writes these names verbatim as listAction.
     */
    Add,
    Remove
}
