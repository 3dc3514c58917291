package com.amazon.avod.content.smoothstream.manifest;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Represents the duration in which the cache can be remembered on the client. <br/>
 * <br/>
 */
public enum CacheDuration {
    /** existing in cache until removed because of capacity constraint */
    LONG_TERM("long-term"),

    /** existing in cache during the lifecycle of the source entity */
    SHORT_TERM("short-term");
    
    
    CacheDuration(String propertyValue) {
        mPropertyValue = propertyValue;
    }
    
    /**
     * Retrieve the CacheDuration from propertyValue.
     * 
     * @param propertyValue
     * @return the matching CacheDuration or SHORT_TERM if no match found
     */
    @Nonnull
    public static CacheDuration fromPropertyValue(@Nullable final String propertyValue) {
        // Null and unknown values both fall back to SHORT_TERM, so the result is never null.
        if (propertyValue == null) {
            return CacheDuration.SHORT_TERM;
        }
        
        for (CacheDuration cacheDuration : CacheDuration.values()) {
            // Input is trimmed and compared ignoring case, so "LONG-TERM " still maps to
            // LONG_TERM.
            if (cacheDuration.getPropertyValue().equalsIgnoreCase(propertyValue.trim())) {
                return cacheDuration;
            }
        }

        return CacheDuration.SHORT_TERM;
    }

    /**
     * Get the CacheDuration's string value
     * 
     * @return the CacheDuration's string value
     */
    @Nonnull
    public String getPropertyValue() {
        return mPropertyValue;
    }

    private final String mPropertyValue;
}
