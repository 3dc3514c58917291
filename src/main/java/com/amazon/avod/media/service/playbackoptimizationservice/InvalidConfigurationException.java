package com.amazon.avod.media.service.playbackoptimizationservice;

import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * This exception gets thrown when configuration values from GetDefaultSettings
 * are missing or invalid.
 */
class InvalidConfigurationException extends Exception {

    /**
     * Checked, so callers must handle it. The message may not be null because it is reported as
     * error text.
     */
    public InvalidConfigurationException(@Nonnull final String message) {
        super(Preconditions.checkNotNull(message, "message"));
    }

}
