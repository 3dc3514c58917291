package com.amazon.avod.http;

import javax.annotation.Nonnull;

/**
 * Relative priorities that may be set as a Request header to provide client-side hint of request
 * priority.
 */
public enum RequestPriority {
    /** Request is critical */
    CRITICAL("CRITICAL"),

    /** Request is for background data loading */
    BACKGROUND("BACKGROUND"),

    /** Request is for a notification */
    NOTIFICATION("NOTIFICATION"),

    ;

    private final String mPriorityString;

    /**
     * Each string equals the constant's name, so valueOf(getPriorityString()) round-trips.
     */
    RequestPriority(@Nonnull final String priorityString) {
        mPriorityString = priorityString;
    }

    @Nonnull
    public String getPriorityString() {
        return mPriorityString;
    }

    // Falls back to CRITICAL for null or unknown names
    public static RequestPriority getRequestPriority(final String key) {
        if (key == null) {
            return RequestPriority.CRITICAL;
        }
        try {
            // valueOf is case-sensitive, so "background" also falls back to CRITICAL.
            return RequestPriority.valueOf(key);
        } catch (IllegalArgumentException e) {
            return RequestPriority.CRITICAL;
        }
    }
}
