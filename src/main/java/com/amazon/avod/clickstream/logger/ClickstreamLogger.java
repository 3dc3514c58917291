package com.amazon.avod.clickstream.logger;

import com.amazon.avod.clickstream.api.ClickstreamData;

import javax.annotation.Nonnull;

/**
 * Ability to log a {@link ClickstreamData} via clickstream.
 */
public interface ClickstreamLogger {
    /**
     * Receives each data point built by ClickstreamDataUIBuilder.report().
     */
    void report(@Nonnull ClickstreamData clickstreamData);
}
