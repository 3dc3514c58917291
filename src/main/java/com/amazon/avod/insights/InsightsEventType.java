package com.amazon.avod.insights;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * getBlockId() decides nesting. When it is non-null, the reporter places event data under that
 * key.
 */
public interface InsightsEventType {

    /**
     * @return the Insights log type
     */
    @Nonnull String getName();

    /**
     * Certain event types must have the event data within a specific element, this provides that ElementId.
     *
     * @return the optional element ID, or null if none.
     */
    @Nullable String getBlockId();
}
