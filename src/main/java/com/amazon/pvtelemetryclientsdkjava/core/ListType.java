package com.amazon.pvtelemetryclientsdkjava.core;

/**
 * Enum representing the type of list for list edit actions.
 */
public enum ListType {
    /**
     * ListEditActionEvent writes these names verbatim as listType.
     */
    Watchlist,
    Favorite
}
