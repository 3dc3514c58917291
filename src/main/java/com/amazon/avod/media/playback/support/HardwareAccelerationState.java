/*
 * Lists the hardware-acceleration states and turns one into a ReportableString, whose allowed
 * values are every state name, with "UNKNOWN" passed as the fallback.
 */
package com.amazon.avod.media.playback.support;

import com.amazon.avod.metrics.pmet.util.ReportableString;
import com.google.common.base.Preconditions;

import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nonnull;

/**
 * <p>
 * States the hardware acceleration usage can be in.
 * </p>
 *
 */

public enum HardwareAccelerationState {
    ENABLED_USER_TOGGLE,
    DISABLED_USER_TOGGLE,
    DISABLED_FATAL,
    DISABLED_CANARY,
    DISABLED_PERFORMANCE;

    /**
     * Filled once in the static initializer with every constant's name, then shared by all
     * conversions.
     */
    private static final Set<String> ALL_STATES = new HashSet<>();

    static {
        for (final HardwareAccelerationState state : values()) {
            ALL_STATES.add(state.name());
        }
    }

    /**
     *
     * @return {@link ReportableString} version of {@code aState}
     */
    @Nonnull
    public static ReportableString toReportableString(@Nonnull final HardwareAccelerationState aState) {
        Preconditions.checkNotNull(aState, "state");
        return new ReportableString(aState.name(), ALL_STATES, "UNKNOWN");
    }
}
