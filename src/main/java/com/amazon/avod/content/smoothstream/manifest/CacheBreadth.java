package com.amazon.avod.content.smoothstream.manifest;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Defines the cache breadth of the media encoded in the source entity.<br/>
 * <br/>
 */
public enum CacheBreadth {
    /** Media in the source entity won't be shared to other source entities. */
    PER_TITLE("per-title"), 
    /** Media in the source entity will be shared to other source entities. */
    ACROSS_TITLE("across-title");
    
    
    CacheBreadth(String propertyValue) {
        mPropertyValue = propertyValue;
    }
    
    /**
     * Retrieve the CacheBreadth from propertyValue.
     * 
     * @param propertyValue
     * @return the matching CacheBreadth or PER_TITLE if no match found
     */
    @Nonnull
    public static CacheBreadth fromPropertyValue(@Nullable final String propertyValue) {
        // A null value falls back to PER_TITLE, the same default as an unknown value, so callers
        // never get null.
        if (propertyValue == null) {
            return CacheBreadth.PER_TITLE;
        }

        for (CacheBreadth cacheBreadth : CacheBreadth.values()) {
            // Input is trimmed and compared ignoring case, so " Across-Title " maps to
            // ACROSS_TITLE.
            if (cacheBreadth.getPropertyValue().equalsIgnoreCase(propertyValue.trim())) {
                return cacheBreadth;
            }
        }

        return CacheBreadth.PER_TITLE;
    }

    /**
     * Get the CacheBreadth's string value
     * 
     * @return the CacheBreadth's string value
     */
    @Nonnull
    public String getPropertyValue() {
        return mPropertyValue;
    }

    private final String mPropertyValue;
}
